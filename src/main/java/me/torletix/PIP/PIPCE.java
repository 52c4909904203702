/*
 * Handles the /pip command by dispatching on the first argument, compared without case, to reset,
 * view, list, edit and add. Each subcommand requires the sender to be an operator, hold
 * PIP.<subcommand>, or be the console. Denied senders, unknown subcommands and a reset without a
 * name fall through to the help text and return false. Other outcomes return the handler's own
 * result.
 */
package me.torletix.PIP;

import me.torletix.PIP.commands.Add;
import me.torletix.PIP.commands.Edit;
import me.torletix.PIP.commands.ListIPs;
import me.torletix.PIP.commands.Reset;
import me.torletix.PIP.commands.View;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class PIPCE implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no arguments, Bukkit reports false by showing the command's usage.
		if (args.length < 1)
			return false;
		if (args[0].equalsIgnoreCase("reset")){
			if (sender.isOp() || sender.hasPermission("PIP.reset") || sender instanceof ConsoleCommandSender){
				if (args.length > 1){
					Reset r = new Reset();
					return r.delete(sender, args);
				}else{
					// This branch then falls through, so the sender also gets the full help line.
					sender.sendMessage("PIP reset <playername>");
				}
			}else{
				sender.sendMessage("You do not have the permission PIP.reset or isn't OP");
			}
		}else if (args[0].equalsIgnoreCase("view")){
			if (sender.isOp() || sender.hasPermission("PIP.view") || sender instanceof ConsoleCommandSender){
				View v = new View();
				return v.viewmips(sender);
			}else{
				sender.sendMessage("You do not have the permission PIP.view or isn't OP");
			}
		}else if (args[0].equalsIgnoreCase("list")){
			if (sender.isOp() || sender.hasPermission("PIP.list") || sender instanceof ConsoleCommandSender){
			if (args.length > 1){
				ListIPs l = new ListIPs();
				return l.listIps(sender, args[1]);
			}else{
				// Returns true so the short usage is not followed by the help text.
				sender.sendMessage("/pip list <player>");
				return true;
			}
			}else{
				sender.sendMessage("You do not have the permission PIP.list or isn't OP");
			}
		}else if (args[0].equalsIgnoreCase("edit")){
			if (sender.isOp() || sender.hasPermission("PIP.edit") || sender instanceof ConsoleCommandSender){
			// Needs a name, an index and a new IP after "edit"; a success message is sent only
			// when Edit reports success.
			if (args.length >= 4){
				Edit t = new Edit();
				boolean value = t.edit(args);
				if (value)
					sender.sendMessage("Edited Successfully!");
				return value;
			}else{
				sender.sendMessage("/PIP edit <playername> <index> <new IP>");
				return false;
			}
			}else {
				sender.sendMessage("You do not have the permission PIP.edit or isn't OP");
			}
		}else if(args[0].equalsIgnoreCase("add")){
			if (sender.isOp() || sender.hasPermission("PIP.add") || sender instanceof ConsoleCommandSender){
			if (args.length >= 3){
				Add a = new Add();
				return a.add(args[1], args[2]);
			}else{
				sender.sendMessage("/PIP add <playername> <IP> ");
				return true;
			}
			}else{
				sender.sendMessage("You do not have the permission PIP.add or isn't OP");
			}
		}
		showDescription(sender);
		return false;
	}
	
	private void showDescription(CommandSender s){
		// A single message, with entries separated by semicolons rather than line breaks.
		s.sendMessage("PIP reset <playername> -> Deletes the player file and log;PIP view -> view who has the same IP and is online;PIP list <playername> -> Lists the Ip of the player;PIP edit <playername> <index> <new IP> -> changes the IP of the selected index of the selected player;PIP edit <playername> <IP> -> Add a new IP to a player;");
		
	}

}
