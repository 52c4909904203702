/*
 * Records one IP for a player: appended as a new line to the player's .yml file under the Players
 * folder, or, when UseMySQL is set, passed to the database insert, which merges it into that
 * player's stored list. Any I/O or SQL failure is logged and returns false.
 */
package me.torletix.PIP.commands;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.logging.Level;

import me.torletix.PIP.PlayerIP;

public class Add {
	public boolean add(String player, String IP) {

		if (!PlayerIP.fc.getBoolean("UseMySQL")) {
			try {
				if (!isInFolder("plugins/Player IP" + "/Players/", "plugins/Player IP" + "/Players/" + player + ".yml")) {
					return false;
				}
				RandomAccessFile raf = new RandomAccessFile("plugins/Player IP" + "/Players/" + player + ".yml", "rw");
				// Opening with "rw" starts at offset 0, so seeking to the end makes the write an
				// append instead of overwriting the first line.
				raf.seek(raf.length());
				raf.writeBytes(IP + "\n");
				raf.close();
				return true;
			} catch (IOException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		} else {
			try {
				PlayerIP.bd.insert(player, IP);
				return true;
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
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
