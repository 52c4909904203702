// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {

	PluginManager getPluginManager();

	Player[] getOnlinePlayers();

	int getMaxPlayers();
}
