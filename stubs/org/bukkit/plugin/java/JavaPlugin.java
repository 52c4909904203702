// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
// The host sets it up with init() from plugin.yml; its folder is plugins/<name>/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

	private final Map<String, Command> commands = new HashMap<>();
	private Server server;
	private String name;
	private Logger logger;
	private FileConfiguration config;

	@SuppressWarnings("unchecked")
	public final void init(Server server, Map<String, Object> description) {
		this.server = server;
		name = (String) description.get("name");
		logger = Logger.getLogger(name);
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> e : declared.entrySet()) {
				Object usage = e.getValue() == null ? null : e.getValue().get("usage");
				commands.put(e.getKey().toLowerCase(), new Command((String) usage));
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return name;
	}

	public Logger getLogger() {
		return logger;
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	private File configFile() {
		return new File("plugins/" + name, "config.yml");
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			Map<String, Object> values = null;
			if (configFile().exists()) {
				try (InputStream in = new FileInputStream(configFile())) {
					// A file that is not valid YAML throws from SnakeYAML here and is not caught,
					// unlike Bukkit, which logs the error and carries on with an empty
					// configuration.
					values = new Yaml().load(in);
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Cannot load " + configFile(), e);
				}
			}
			Map<String, Object> defaults = null;
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				if (in != null)
					defaults = new Yaml().load(in);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Cannot load the default config.yml", e);
			}
			config = new FileConfiguration(values, defaults);
		}
		return config;
	}

	public void saveConfig() {
		try {
			configFile().getParentFile().mkdirs();
			getConfig().save(configFile());
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config to " + configFile(), e);
		}
	}
}
