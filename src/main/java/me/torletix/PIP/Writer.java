/*
 * Writes player data to the store UseMySQL selects. In file mode, each player has <name>.yml
 * holding one IP per line and <name>_log.yml holding timed join attempts. createFiles builds the
 * directory and the ips.yml exception file at enable time. writeManual appends a given IP without
 * needing a Player.
 */
package me.torletix.PIP;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.bukkit.entity.Player;

public class Writer {
	
	String path = "plugins/Player IP/Players/";
	String format = ".yml";
	/**
	 * Overwritten by each write or log call, so it holds the address of the most recent player.
	 */
	String[] IP = new String[2];
	
	public void write(Player p){
		IP = p.getAddress().toString().split(":");
		if (!PlayerIP.fc.getBoolean("UseMySQL")){
		String fullPath = path + p.getName() + format;
		try {
			File f = new File(fullPath);
			if(!f.exists()){
				f.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(fullPath, "rw");
			raf.seek(raf.length());
			raf.writeBytes(IP[0] + "\n");
			raf.close();
		} catch (Exception e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		if (PlayerIP.fc.getBoolean("Debug")){
			Debug d = new Debug(); 
			d.checkFile(p.getName() + ".yml");
		}
		}else{
			try {
				PlayerIP.bd.insert(p.getName(), IP[0]);
			} catch (Exception e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
	}
	
	public void log(Player p){
		IP = p.getAddress().toString().split(":");
		if (!PlayerIP.fc.getBoolean("UseMySQL")){
		Date d = new Date();
		DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(d);
		try {
			File f = new File(path + p.getName() + "_log" + format);
			if(!f.exists())
				f.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(path + p.getName() + "_log" + format, "rw");
			raf.seek(raf.length());
			// Each line reads "HH:mm:ss- <ip> tried to join as <name>", so it never equals a bare
			// IP line when Checker scans the same directory.
			String fullString = time + "- " + IP[0] + " tried to join as " + p.getName() + "\n";
			raf.writeBytes(fullString);
			raf.close();
		} catch (Exception e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		}else{
			try {
				PlayerIP.bd.logEvent(p.getName(), IP[0] + " tried to join as " + p.getName());
			} catch (SQLException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
	}
	
	
	public void createFiles(){
		String ex = "plugins/Player IP/ips.yml";
		String players = "plugins/Player IP/Players/";
		File f = new File(players);
		// mkdirs also creates the parent "plugins/Player IP" directory, where ips.yml is placed
		// next.
		if (!f.exists())
			f.mkdirs();
		try {
			f = new File(ex);
			if (!f.exists()){
				f.createNewFile();
				RandomAccessFile raf = new RandomAccessFile(ex, "rw");
				raf.seek(0); 
				// Written only when the file is new. These header lines never equal an IP, so they
				// don't affect isInException.
				raf.writeBytes("Use this file if you don't want the player to have\nthe PIP.bypass permission, it will do the same thing.");
				raf.close();
			}
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
	}
	public boolean writeManual(String player, String IP){
		try {
			File f = new File(path + player + format);
			// Opening in "rw" mode already creates the file, so the exists check that follows
			// finds it present.
			RandomAccessFile raf = new RandomAccessFile(path + player + format, "rw");
			if (!f.exists())
				f.createNewFile();
			raf.seek(raf.length());
			raf.writeBytes(IP + "\n");
			raf.close();
			return true;
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		return false;
	}
}
