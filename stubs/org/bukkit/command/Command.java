// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
// It is the command that JavaPlugin.getCommand returns, as declared in plugin.yml.
package org.bukkit.command;

public class Command {

	private final String usage;
	private CommandExecutor executor;

	public Command(String usage) {
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the executor; when it returns false the sender gets the usage, as Bukkit does. */
	public void execute(CommandSender sender, String label, String[] args) {
		// Unset executor throws; Bukkit uses the plug-in.
		if (!executor.onCommand(sender, this, label, args) && usage != null) {
			for (String line : usage.replace("<command>", label).split("\n")) {
				sender.sendMessage(line);
			}
		}
	}
}
