/*
 * Sends a player's stored IPs to the command sender, one per message, each prefixed with its
 * zero-based position in brackets; these are the positions Edit accepts. Lines come from the
 * player's file, or with UseMySQL from splitting the comma-joined IP column. A missing file,
 * missing row or read error returns false.
 */
package me.torletix.PIP.commands;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.logging.Level;

import me.torletix.PIP.PlayerIP;
import me.torletix.PIP.db.Variables;

import org.bukkit.command.CommandSender;

public class ListIPs {
	public boolean listIps(CommandSender sender, String player) {
		if (!PlayerIP.fc.getBoolean("UseMySQL")) {
			int i = 0;
			String format = ".yml";
			String path = "plugins/Player IP/Players/";
			if (!isInFolder(path, path + player + format)) {
				return false;
			}
			try {
				RandomAccessFile raf = new RandomAccessFile(path + player + format, "r");
				try {
					String fIP = raf.readLine();
					while (fIP != null) {
						sender.sendMessage("[" + i + "]" + fIP);
						i++;
						fIP = raf.readLine();
					}

					raf.close();
					return true;
				} catch (IOException e) {
					PlayerIP.log.log(Level.SEVERE, e.getMessage());
					return false;
				}

			} catch (FileNotFoundException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		} else {
			try {
				Variables v = PlayerIP.bd.selectPlayer(player);
				if (v.getIP() == null)
					return false;
				String[] ips = v.getIP().split(",");
				for (int i = 0; i < ips.length; i++) {
					sender.sendMessage("[" + i + "]" + ips[i]);
				}
				return true;
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Resolves both paths canonically and requires the file to lie under the folder. The trailing
	 * separator keeps a sibling folder such as Players2 from matching, and a name like ../x
	 * resolves outside the folder and is rejected.
	 */
	private static boolean isInFolder(String folder, String file) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(file).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
