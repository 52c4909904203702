/*
 * Reports online players who share an IP with another online player. It builds a name-to-IP map
 * either from each player's current connection address or, with UseMySQL, from every database
 * row's comma-joined list. It then compares each online player with every online player, itself
 * included.
 */
package me.torletix.PIP.commands;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.torletix.PIP.PlayerIP;
import me.torletix.PIP.db.Variables;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class View {
	public boolean viewmips(CommandSender sender) {
		Map<String, String> pMap = new HashMap<String, String>();
		Player[] onlineP = Bukkit.getOnlinePlayers();
		String[] a = new String[Bukkit.getMaxPlayers()];
		if (!PlayerIP.fc.getBoolean("UseMySQL")) {
			for (int i = 0; i < onlineP.length; i++) {
				// Splitting on the colon drops the port from the connection address text.
				String Ip = onlineP[i].getAddress().toString().split(":")[0];
				pMap.put(onlineP[i].getName(), Ip);
			}
		} else {
			try {
				List l = PlayerIP.bd.select();
				for (Iterator it = l.iterator(); it.hasNext();) {
					Variables v = (Variables) it.next();
					pMap.put(v.getP(), v.getIP());
				}
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		}
			for (int i = 0; i < onlineP.length; i++) {
				int innerCounter = 0;
				String cIP = pMap.get(onlineP[i].getName());
				// collect the online players that share this player's stored IPs
				for (int o = 0; o < onlineP.length; o++) {
					String oIP = pMap.get(onlineP[o].getName());
					if (cIP != null && oIP != null && !Collections.disjoint(Arrays.asList(cIP.split(",")), Arrays.asList(oIP.split(",")))) {
						a[innerCounter] = onlineP[o].getName();
						innerCounter++;
					}
				}
				// A player always matches itself, so a count above one means another online player
				// shares an IP. Each match, including the player itself, is then sent as "name :
				// other".
				if (innerCounter > 1) {
					for (int p = 0; p < innerCounter; p++) {
						sender.sendMessage(onlineP[i].getName() + " : " + a[p]);
					}
				}
			}

		return true;
	}

}
