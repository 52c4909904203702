// Stand-in for the Minecraft server that loads a Bukkit plug-in (not the real server).
// It loads the plug-in from its plugin.yml, enables it and reads console lines:
//   join <name> <ip> [op] [permission ...]   that player connects
//   as <name> <command> [args]               an online player types /<command> args
//   <command> [args]                         the console types it
//   stop (or end of input)                   disables the plug-in and exits
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ConsoleCommandSender {

	private static final Logger LOG = Logger.getLogger("Server");
	private final PrintStream out;
	private final JavaPlugin plugin;
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<String, Player> online = new LinkedHashMap<>();

	/** Loads the plug-in whose plugin.yml the loader holds, and enables it. */
	public StandInServer(ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.setServer(this);
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugin.onEnable();
	}

	/** java -jar PlayerIP-server.jar PlayerIP.jar, in the server's folder. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() },
				StandInServer.class.getClassLoader());
		StandInServer server = new StandInServer(loader, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.line(line == null ? "stop" : line));
	}

	/** Runs one console line; false once the server has stopped. */
	public boolean line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words[0].equals("join") && words.length >= 3) {
			join(words);
		} else if (words[0].equals("as") && words.length >= 3) {
			Player p = online.get(words[1]);
			if (p == null)
				out.println(words[1] + " is not online");
			else
				command(p, Arrays.copyOfRange(words, 2, words.length));
		} else if (!words[0].isEmpty()) {
			command(this, words);
		}
		return true;
	}

	private void join(String[] words) throws Exception {
		StandInPlayer p = new StandInPlayer(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565));
		for (int i = 3; i < words.length; i++) {
			if (words[i].equals("op"))
				p.op = true;
			else
				p.permissions.add(words[i].toLowerCase());
		}
		online.put(p.name, p);
		PlayerJoinEvent event = new PlayerJoinEvent(p);
		for (Listener l : listeners) {
			// Only public methods are found here, and the parameter count is not checked. Bukkit
			// also registers non-public handlers and rejects those without exactly one event
			// parameter.
			for (Method m : l.getClass().getMethods()) {
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
					try {
						m.invoke(l, event);
					} catch (InvocationTargetException e) {
						LOG.log(Level.SEVERE, "Could not pass PlayerJoinEvent to " + plugin.getName(), e.getCause());
					}
				}
			}
		}
		if (online.get(p.name) == p)
			out.println(p.name + " joined the game");
	}

	private void command(CommandSender sender, String[] words) {
		Command command = plugin.getCommand(words[0]);
		if (command == null) {
			out.println("Unknown command: " + words[0]);
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			LOG.log(Level.SEVERE, "Exception executing command '" + String.join(" ", words) + "'", e);
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Player[] getOnlinePlayers() {
		return online.values().toArray(new Player[0]);
	}

	public int getMaxPlayers() {
		// Always 20 here, unlike a real server, which takes the limit from its settings.
		return 20;
	}

	public void registerEvents(Listener listener, Plugin owner) {
		// The owning plug-in is ignored. A real server records it with each listener so that its
		// listeners can be dropped when it is disabled.
		listeners.add(listener);
	}

	public Plugin[] getPlugins() {
		// Only the one loaded plug-in is returned, whereas a real server lists every plug-in it
		// has loaded.
		return new Plugin[] { plugin };
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	public boolean isOp() {
		return true;
	}

	public boolean hasPermission(String name) {
		return true;
	}

	/** A connected player: an op flag and the permissions given on its join line. */
	private class StandInPlayer implements Player {

		private final String name;
		private final InetSocketAddress address;
		private final Set<String> permissions = new HashSet<>();
		private boolean op;

		StandInPlayer(String name, InetSocketAddress address) {
			this.name = name;
			this.address = address;
		}

		public String getName() {
			return name;
		}

		public InetSocketAddress getAddress() {
			return address;
		}

		public void kickPlayer(String message) {
			online.remove(name);
			out.println(name + " was kicked: " + message);
		}

		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission.toLowerCase());
		}
	}
}
