/*
 * Decides whether a joining player may stay by counting how many stored player records already
 * hold the same IP. The checks run in a fixed order: the ips.yml exception list, the pip.bypass
 * permission, then either MySQL or the per-player files, as chosen by UseMySQL. A player whose
 * current IP is already recorded for them is let in at once. Otherwise every record is scanned,
 * and the IP is stored for the player only if the count is under the configured limit.
 */
package me.torletix.PIP;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import me.torletix.PIP.db.Variables;

import org.bukkit.entity.Player;

public class Checker {
	

	
	private String path = "plugins/Player IP/Players/";
	private String format = ".yml";
	/**
	 * Debug reads PlayerIP.fc when it is built, so a Checker must only be created after the
	 * configuration is loaded.
	 */
	Debug d = new Debug();
	
	
	public boolean check(Player p){
		return isOK(p);
	}
	
	private boolean isOK(Player p){
		String[] pIP = p.getAddress().toString().split(":");
		File directory = new File(path);
		File[] arrayFiles = directory.listFiles();
		if (isInException(pIP[0].replace("/", ""))){
			return true;
		}
		if (p.hasPermission("pip.bypass")) {
			d.logDebug(p.getName() + " has permission pip.bypass.");
			return true;
		}
		if (PlayerIP.fc.getBoolean("UseMySQL")){
			try {
				String s = PlayerIP.bd.selIP(p.getName());
				// The stored value is a comma-separated IP list. An exact match admits the player;
				// a SQL error here is only logged and counting still runs.
				String[] ips = s.split(",");
				for (int i = 0; i < ips.length; i++){
					if(pIP[0].equals(ips[i])){
						d.logDebug(ips[i] + " was in player IP list.");
						return true;
					}
				}
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
			try {
				int amount = 0;
				// Counts every matching entry across all rows and rejects as soon as the count
				// reaches the limit (>=). For example, with MaxIPsPerPlayer 2, the second match
				// returns false.
				List l = PlayerIP.bd.select();
				Iterator it = l.iterator();
				while (it.hasNext()) {
					Variables v = (Variables)it.next();
					String[] ips = v.getIP().split(",");
					for (int i = 0; i < ips.length; i++){
						if(pIP[0].equals(ips[i])){
							amount++;
							if (p.hasPermission("PIP.allowMore") && amount >= PlayerIP.fc.getInt("MaxIPforAllowMorePermission")){
								d.logDebug(pIP[0] + " exceeded the limit.(allowMore permission)");
								return false;
							}else 
								 if (!p.hasPermission("PIP.allowMore") && amount >= PlayerIP.fc.getInt("MaxIPsPerPlayer")){
									d.logDebug(pIP[0] + " exceeded the limit.(normal permission)");
									return false;
								}
						}
					}
					
				}
				// Past the loop the count is below the limit unless the limit is zero or less.
				// With limit 2 and one match, 1 < 2, so the IP is inserted and the join allowed.
				if (p.hasPermission("PIP.allowMore")){
					if (amount < PlayerIP.fc.getInt("MaxIPforAllowMorePermission")){
						d.logDebug(pIP[0] + " did not exceed the limit, inserting.");
						this.add(p.getName(), pIP[0]);
						return true;
					}else{
						return false;
					}
				}else{
					if (amount < PlayerIP.fc.getInt("MaxIPsPerPlayer")){
						d.logDebug(pIP[0] + " did not exceed the limit, inserting.");
						this.add(p.getName(), pIP[0]);
						return true;
					}else{
						return false;
					}
				}
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
				return false;
			}
		}else{
			// Each player owns <name>.yml with one IP per line. A matching line admits the player,
			// and a read error rejects them.
			File f = new File(path + p.getName() + format);
			if (f.exists()){
				try (RandomAccessFile raf = new RandomAccessFile(path + p.getName() + format, "rw")) {
					String fIP = raf.readLine();
					while (fIP != null){
						if (fIP.equals(pIP[0])){
							d.logDebug(pIP[0] + " was in player file.");
							return true;
						}
						fIP = raf.readLine();
					}
				} catch (IOException e) {
					PlayerIP.log.log(Level.SEVERE, e.getMessage());
					return false;
				}
			}
			{	// a new name, or a known name from a new IP: count the names on this IP
				int amount = 0;
				for (int i = 0; i < arrayFiles.length; i++){
					try (RandomAccessFile raf = new RandomAccessFile(path + arrayFiles[i].getName(), "rw")) {
						String fIP = raf.readLine();
						while (fIP != null){
							if (fIP.equals(pIP[0])){
								amount++;
								// This loop tests with > rather than >=, and an allowMore player
								// still below their own limit also meets the MaxIPsPerPlayer test.
								if (p.hasPermission("PIP.allowMore") && amount > PlayerIP.fc.getInt("MaxIPforAllowMorePermission")){
									d.logDebug(pIP[0] + " exceeded the limit.(allowMore permission)");
									return false;
								}else 
									 if (amount > PlayerIP.fc.getInt("MaxIPsPerPlayer")){
										d.logDebug(pIP[0] + " exceeded the limit.(normal permission)");
										return false;
									}
							}
							fIP = raf.readLine();
						}
					} catch (IOException e) {
						PlayerIP.log.log(Level.SEVERE, e.getMessage());
					}
				}
				// The final check uses MaxIPsPerPlayer regardless of permission. With limit 2, two
				// files holding the IP give 2 < 2 false, so the join is refused; one file gives 1
				// < 2, and Writer appends the IP.
				if (amount < PlayerIP.fc.getInt("MaxIPsPerPlayer")){
					Writer w = new Writer();
					d.logDebug(p.getName() + " did not exceed the limit adding/creating IP.");
					w.write(p);
					return true;
				}else
					return false;
			}
		}
	}
	
	/**
	 * Opening ips.yml in "rw" mode creates it if absent. A read error counts as not excepted.
	 */
	private boolean isInException(String ip){
		try (RandomAccessFile raf = new RandomAccessFile("plugins/Player IP/ips.yml", "rw")) {
			String fIP = raf.readLine();
			while (fIP != null){
				if (fIP.equals(ip)){
					d.logDebug(ip + " was in exception!");
					return true;
				}
				fIP = raf.readLine();
			}
			d.logDebug(ip + " was not in exception!");
			return false;
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		d.logDebug("Error in checking Exception (See console)");
		return false;
	}
	
	private void add(String player, String IP){
		if (PlayerIP.fc.getBoolean("UseMySQL")){
			try {
				PlayerIP.bd.insert(player, IP);
				if (PlayerIP.fc.getBoolean("Debug"))
					d.logDebug("PIPDebug: Row for player: " + player + (d.checkMySQL(player, PlayerIP.bd) ? " was found!" : " was NOT found!"));
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}else{
			Writer w = new Writer();
			w.writeManual(player, IP);
		}
	}
	
}
