/*
 * Plugin entry point that publishes the logger, configuration and database handle as static fields
 * for the other classes. onEnable sets the logger first, creates the data files, then loads the
 * config before anything reads fc. It connects to MySQL when enabled and runs the debug checks.
 * onDisable closes the connection and clears the statics.
 */
package me.torletix.PIP;

import java.util.logging.Level;
import java.util.logging.Logger;

import me.torletix.PIP.db.DbCommands;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerIP extends JavaPlugin {

	/**
	 * Static so every class can reach them without a plugin reference; they are valid only between
	 * onEnable and onDisable.
	 */
	public static Logger log;
	public static FileConfiguration fc;
	public static DbCommands bd;
	
	
	public void onEnable(){
		//Getting the console running my plugin(for the log)
		log = getLogger();
		
		//Registering the Player Join event
		getServer().getPluginManager().registerEvents(new PIPPL(), this);

		//Creating the needed files
		Writer w = new Writer();
		w.createFiles();
		// copyDefaults plus saveConfig writes any missing default keys into config.yml.
		getConfig().options().copyDefaults(true);
		saveConfig();

		fc = this.getConfig();
		
		PIPCE executor = new PIPCE();
		this.getCommand("pip").setExecutor(executor);
		if(fc.getBoolean("UseMySQL")){
			log.log(Level.FINE, "PIP: Trying to connect to MySQL");
			// A failed connection is only logged, so later MySQL calls may fail as well.
			try {
				bd = new DbCommands();
				bd.setValues(fc);
				bd.conexao();
				log.log(Level.FINEST, "PIP: Successful connection to MySQL!");
				bd.createTables();
			} catch (Exception e) {
				log.log(Level.SEVERE, "PIP: Unable to connect to MySQL");
				log.log(Level.SEVERE, e.getMessage());
			}
		}
		// Debug is built only here, after fc is set, since its field reads the configuration.
		if (fc.getBoolean("Debug")){
			Debug d = new Debug();
			d.testCreation();
			d.getPlugins(getServer().getPluginManager());
		}
		log.log(Level.FINEST, "PIP has been enabled!");
	}
	
	public void onDisable(){
		if (fc.getBoolean("UseMySQL")){
			try {
				log.log(Level.FINE, "PIP: Trying to close connection with MySQL");
				bd.close();
			} catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage());
			}
		}
		log.log(Level.FINEST, "PIP has been Disabled!");
		fc = null;
		bd = null;
	}
	
}
