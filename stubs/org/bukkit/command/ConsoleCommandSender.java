// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
