/*
 * Replaces the IP at a zero-based position in a player's list, where args[1] names the player,
 * args[2] the position and args[3] the new value. The file branch reads every line, swaps one,
 * then recreates the file and writes the whole list back. The database branch splits the
 * comma-joined column, deletes the row and reinserts each entry in order, so insert rebuilds the
 * list with the same positions.
 */
package me.torletix.PIP.commands;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import me.torletix.PIP.PlayerIP;
import me.torletix.PIP.db.Variables;

public class Edit {
	public boolean edit(String[] args) {
		int index = Integer.parseInt(args[2]);
		if (!PlayerIP.fc.getBoolean("UseMySQL")) {
			try {
				if (!isInFolder("plugins/Player IP" + "/Players/", "plugins/Player IP" + "/Players/" + args[1] + ".yml")) {
					return false;
				}
				RandomAccessFile raf = new RandomAccessFile("plugins/Player IP" + "/Players/" + args[1] + ".yml",
						"r");

				String fIP = raf.readLine();
				List l = new ArrayList();
				while (fIP != null) {
					l.add(fIP);
					fIP = raf.readLine();
				}
				raf.close();
				// An index past the last line throws IndexOutOfBoundsException before the file is
				// deleted, so a bad index leaves the file intact and returns false.
				l.set(index, args[3]);
				File f = new File("plugins/Player IP" + "/Players/" + args[1] + ".yml");
				f.delete();
				f.createNewFile();
				raf = new RandomAccessFile("plugins/Player IP" + "/Players/" + args[1] + ".yml", "rw");
				raf.seek(0);
				for (Iterator it = l.iterator(); it.hasNext();) {
					String s = (String) it.next();
					raf.writeBytes(s + "\n");
					raf.seek(raf.length());
				}
				raf.close();
				return true;
			} catch (IOException | IndexOutOfBoundsException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		} else {
			try {
				Variables v = PlayerIP.bd.selectPlayer(args[1]);
				if (v.getIP() == null)
					return false;
				String[] a = v.getIP().split(",");
				a[index] = args[3];
				// After the row is removed, the first insert creates it and later ones append
				// through updateIP, so "a,b,c" with index 1 and value "d" becomes "a,d,c".
				PlayerIP.bd.reset(args[1]);
				for (int i = 0; i < a.length; i++) {
					PlayerIP.bd.insert(args[1], a[i]);
				}
				return true;
			} catch (SQLException | IndexOutOfBoundsException e) {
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
