// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit.plugin;

public interface Plugin {

	String getName();
}
