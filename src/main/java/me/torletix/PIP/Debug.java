/*
 * Diagnostic helpers that run only when the Debug setting is on. logDebug appends lines to
 * PIPDebug.yml and starts that file with a timed header the first time. Other methods dump the
 * plugin list, run a write-and-read test on a temporary file, and confirm that a player's file or
 * MySQL row exists after it is stored.
 */
package me.torletix.PIP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import me.torletix.PIP.db.DbCommands;
import me.torletix.PIP.db.Variables;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class Debug {
	
	/**
	 * Read once at construction, so config changes reach only Debug objects built afterwards;
	 * PlayerIP.fc must already be set.
	 */
	private boolean debug = PlayerIP.fc.getBoolean("Debug", false);
	/**
	 * Writes one plugin name per line from offset 0, overwriting earlier bytes in place without
	 * truncating the file.
	 */
	public void getPlugins(PluginManager pm){
		File f = new File("PIPDebugPlugins.yml");
		RandomAccessFile raf = null;
		if (!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
		try {
			raf = new  RandomAccessFile("PIPDebugPlugins.yml", "rw");
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		Plugin[] plugins = pm.getPlugins();
		for (int i = 0; i < plugins.length; i++){
			try{
				raf.writeBytes(plugins[i].getName() + "\n");
			}catch (IOException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
		try {
			raf.close();
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
	}
	
	/**
	 * The result goes to both the server log and the debug file; the player name is the file name
	 * with ".yml" removed.
	 */
	public boolean checkFile(String fileName){
		String fullPath = "plugins/Player IP/Players/" + fileName;
		File f = new File(fullPath);
		String playername =  fileName.replace(".yml", "");
		String found =  "PIPDebug: File for player: ".concat(playername).concat(" was found!");
		String notFound = "PIPDebug: File for player: ".concat(playername).concat(" was NOT found!");
		if (f.exists()){
			PlayerIP.log.log(Level.INFO, found);
			logDebug(found);
			return true;
		}else {
			PlayerIP.log.log(Level.INFO, notFound);
			logDebug(notFound);
			return false;
		}
	}
	
	/**
	 * True only when the returned row's player name equals playerName ignoring case; a SQL error
	 * yields false.
	 */
	public boolean checkMySQL(String playerName, DbCommands bd){
		try {
			Variables v = bd.selectPlayer(playerName);
			if (!v.getP().equalsIgnoreCase(playerName))
				return false;
			return true;
		} catch (SQLException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		return false;
	}
	
	/**
	 * Writes five lines, rewinds, reads them back, then closes and deletes PIPTempFile.yml.
	 */
	public void testCreation(){
		RandomAccessFile r = null;
		File f = new File("PIPTempFile.yml");
		String[] messages = {"Test 1", "Test 2", "Test 3", "Test 4", "Test 5"};
		try {
			f.createNewFile();
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, "PIP: Was not able to create file!");
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		try {
			 r= new RandomAccessFile("PIPTempFile.yml", "rw");
		} catch (FileNotFoundException e) {
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		try {
			for (int i = 0; i < messages.length; i++) {
				r.writeBytes(messages[i] + "\n");
				r.seek(r.length());
			}
			r.seek(0);
		} catch (IOException e) {
			PlayerIP.log.log(Level.SEVERE, "Was not able to write to file!");
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
		for (int i = 0; i < messages.length; i++){
			try {
				String line = r.readLine();
				if ("".equals(line))
					PlayerIP.log.log(Level.SEVERE, "Line from file returned nothing!\nWhere it should have returned: ".concat(messages[i]));
			} catch (IOException e) {
				PlayerIP.log.log(Level.SEVERE, "Was not able to read to file!");
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
		try{
			r.close();
			f.delete();
		}catch(Exception e){
			PlayerIP.log.log(Level.SEVERE, e.getMessage());
		}
	}
	/**
	 * Each call opens the file, seeks to its end and closes it again, so messages always append.
	 * Nothing is written when debug is off.
	 */
	public void logDebug(String message){
		if (debug){
			File f = new File("PIPDebug.yml");
			RandomAccessFile raf;
			if (!f.exists()){
				try {
					Date d = new Date();
					// The start time uses slashes, for example "(14/05/09)", unlike the colon
					// format in Writer's attempt log.
					DateFormat dateformat = new SimpleDateFormat("HH/mm/ss");
					String day = dateformat.format(d);
					f.createNewFile();
					raf = new RandomAccessFile("PIPDebug.yml", "rw");
					raf.writeBytes("(" + day + ")" + "PIPDebug: Started log!\n");
					raf.close();
				} catch (Exception e) {
					PlayerIP.log.log(Level.SEVERE, e.getMessage());
				}
			}	
			try {
				raf = new RandomAccessFile("PIPDebug.yml", "rw");
				raf.seek(raf.length());
				raf.writeBytes(message + "\n");
				raf.close();
			} catch (IOException e) {
				PlayerIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
	}
	
}
