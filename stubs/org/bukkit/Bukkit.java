// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	/**
	 * Replaces an earlier server, where Bukkit throws.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static Player[] getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static int getMaxPlayers() {
		return server.getMaxPlayers();
	}
}
