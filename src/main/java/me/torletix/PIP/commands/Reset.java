/*
 * Deletes a player's stored data when the sender is an operator, holds PIP.reset, or is the
 * console; any other sender gets false and no message. Without UseMySQL it removes both the
 * player's .yml file and its _log.yml file. With UseMySQL, the database drops the player's rows
 * from both Players and Log.
 */
package me.torletix.PIP.commands;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import me.torletix.PIP.PlayerIP;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class Reset {
	String path = "plugins/Player IP" + "/Players/";
	String format = ".yml";

	public boolean delete(CommandSender sender, String[] args) {
		if (sender.isOp() || sender.hasPermission("PIP.reset") || (sender instanceof ConsoleCommandSender)) {
			if (!PlayerIP.fc.getBoolean("UseMySQL")) {
				try {
					// Both paths are checked before either delete, so a rejected name removes
					// nothing.
					if (!isInFolder(path, path + args[1] + format)
							|| !isInFolder(path, path + args[1] + "_log" + format)) {
						return false;
					}
					File f = new File(path + args[1] + format);
					// File.delete just returns false for a missing file, so the success message is
					// still sent when nothing was stored.
					f.delete();
					f = new File(path + args[1] + "_log" + format);
					f.delete();
					sender.sendMessage(args[1] + " deleted!");
					return true;
				} catch (Exception e) {
					PlayerIP.log.log(Level.SEVERE, e.getMessage());
					return false;
				}
			} else {
				try {
					PlayerIP.bd.deletePlayer(args[1]);
					sender.sendMessage("Deleted Successfully!");
					return true;
				} catch (SQLException e) {
					PlayerIP.log.log(Level.SEVERE, e.getMessage());
					return false;
				}
			}
		} else {
			return false;
		}
	}

	private static boolean isInFolder(String folder, String file) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(file).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
