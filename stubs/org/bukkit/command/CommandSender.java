// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean isOp();

	boolean hasPermission(String name);
}
