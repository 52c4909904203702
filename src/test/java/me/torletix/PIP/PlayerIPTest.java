/*
 * Runs the plug-in end to end through StandInServer. For each test, start wipes the server folder,
 * writes config.yml and builds a server that loads and enables the plug-in. Then run feeds console
 * lines, and the test checks what they printed, the YAML files under the plug-in folder, or MySQL
 * rows read through sql. The AfterEach stop disables the plug-in. The MySQL tests need a database
 * reachable with the fixed login in sql.
 */
package me.torletix.PIP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Drives the plug-in through the stand-in server, in a clean server folder (Maven's target/test-run). */
class PlayerIPTest {

	/**
	 * This is the exact line start looks for in a config before it drops the MySQL tables, so
	 * MySQL tests put it at the head of their config.
	 */
	private static final String MYSQL = "UseMySQL: true\n";
	private static final String DIR = "plugins/Player IP/";
	/**
	 * This is printed whenever the command handler returns false, because Command.execute then
	 * sends the declared usage line by line.
	 */
	private static final String USAGE = "/pip <reset|view|list|edit|add> [player] [index|IP] [new IP]";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;

	/** Starts the server with this config.yml (null: none yet); MySQL mode starts with no tables. */
	private void start(String config) throws Exception {
		// Deletes what earlier runs left behind; walking in reverse order removes files before the
		// folders that hold them, since File.delete fails on a folder that is not empty.
		for (String name : new String[] { "plugins", "PIPDebug.yml", "PIPDebugPlugins.yml" }) {
			if (new File(name).exists()) {
				try (Stream<Path> files = Files.walk(Path.of(name))) {
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
		if (config != null) {
			Files.createDirectories(Path.of(DIR));
			Files.writeString(Path.of(DIR + "config.yml"), config);
			if (config.contains(MYSQL))
				sql("DROP TABLE IF EXISTS Players, Log");
		}
		server = new StandInServer(getClass().getClassLoader(), new PrintStream(out, true));
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		out.reset();
		for (String line : lines)
			server.line(line);
		return out.toString();
	}

	/**
	 * Sends stop so onDisable runs after each test; a test that has already stopped the server
	 * sets it to null to skip this.
	 */
	@AfterEach
	void stop() throws Exception {
		if (server != null)
			server.line("stop");
	}

	private static String read(String path) throws Exception {
		return Files.readString(Path.of(path));
	}

	/** The rows of a statement as "a|b;c|d;"; the database is the one config.yml names. */
	private static String sql(String statement) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/pip", "pip", "pip")) {
			if (!statement.startsWith("SELECT")) {
				c.createStatement().execute(statement);
				return "";
			}
			StringBuilder rows = new StringBuilder();
			ResultSet rs = c.createStatement().executeQuery(statement);
			while (rs.next())
				rows.append(rs.getString(1)).append('|').append(rs.getString(2)).append(';');
			return rows.toString();
		}
	}

	/**
	 * The user's KickMessage survives while the missing defaults are written beside it, and the
	 * kick then uses that message.
	 */
	@Test
	void enableWritesFilesAndConfigKeepingUserValues() throws Exception {
		start("KickMessage: Go away\n");
		String config = read(DIR + "config.yml");
		assertTrue(config.contains("KickMessage: Go away"));
		for (String key : new String[] { "UseMySQL: false", "Debug: false", "MaxIPsPerPlayer: 1",
				"MaxIPforAllowMorePermission: 2", "MySQLHost: localhost", "MySQLPort: 3306" })
			assertTrue(config.contains(key), key);
		assertTrue(read(DIR + "ips.yml").startsWith("Use this file"));
		assertTrue(new File(DIR + "Players").isDirectory());
		assertTrue(run("join Alice 10.0.0.1 PIP.use", "join Bob 10.0.0.1 PIP.use").contains("Bob was kicked: Go away"));
	}

	@Test
	void joinStoresNewNameAndKicksAndLogsOneOverTheLimit() throws Exception {
		start(null);
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.1 PIP.use"));
		assertEquals("/10.0.0.1\n", read(DIR + "Players/Alice.yml"));
		assertEquals("Bob was kicked: Too many players have joined from your IP.\n", run("join Bob 10.0.0.1 PIP.use"));
		assertTrue(read(DIR + "Players/Bob_log.yml").contains("- /10.0.0.1 tried to join as Bob"));
		assertFalse(new File(DIR + "Players/Bob.yml").exists());
		// One pass of the same joins runs first, so descriptors opened once and kept do not count;
		// the second pass must leave the number of entries in Linux's /proc/self/fd unchanged.
		run("pip add Carl /10.0.0.1", "join Alice 10.0.0.1 PIP.use", "join Bob 10.0.0.1 PIP.use");
		int open = new File("/proc/self/fd").list().length;
		run("join Alice 10.0.0.1 PIP.use", "join Bob 10.0.0.1 PIP.use");
		assertEquals(open, new File("/proc/self/fd").list().length, "files left open by the join check");
	}

	/**
	 * Covers four ways past the limit: an IP the player already has, the bypass permission
	 * (matched without regard to case, since StandInServer lowercases it), no PIP.use at all, and
	 * an IP listed in ips.yml, which stores nothing for the player.
	 */
	@Test
	void joinPassesListedIpBypassKnownPlayerAndUncheckedPlayer() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use");
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.1 PIP.use"));
		assertEquals("Bob joined the game\n", run("join Bob 10.0.0.1 PIP.use pip.BYPASS"));
		assertEquals("Carl joined the game\n", run("join Carl 10.0.0.1"));
		Files.writeString(Path.of(DIR + "ips.yml"), "\n10.0.0.1\n", StandardOpenOption.APPEND);
		assertEquals("Dan joined the game\n", run("join Dan 10.0.0.1 PIP.use"));
		assertFalse(new File(DIR + "Players/Dan.yml").exists());
		// Alice's known name lets her in from a new IP, and that IP is appended as the second line
		// of her file.
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.2 PIP.use"), "a known player from a new IP");
		assertEquals("/10.0.0.1\n/10.0.0.2\n", read(DIR + "Players/Alice.yml"));
	}

	/**
	 * Reset prints one line per name and deletes Bob's log and Alice's file, leaving Players
	 * empty; with Alice gone, Bob gets in from 10.0.0.1.
	 */
	@Test
	void resetDeletesFileAndLog() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use", "join Bob 10.0.0.1 PIP.use");
		assertEquals("Bob deleted!\nAlice deleted!\n", run("pip reset Bob", "pip reset Alice"));
		assertEquals(0, new File(DIR + "Players").list().length);
		assertEquals("Bob joined the game\n", run("join Bob 10.0.0.1 PIP.use"));
	}

	@Test
	void viewListsOnlinePlayersSharingAnIp() throws Exception {
		start(null);
		run("join Carl 10.0.0.9", "join Alice 10.0.0.5 PIP.use", "join Bob 10.0.0.5");
		assertEquals("Alice : Alice\nAlice : Bob\nBob : Alice\nBob : Bob\n", run("pip view"));
	}

	@Test
	void listPrintsIpsAndLeavesNoFileForUnknownName() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use");
		assertEquals("[0]/10.0.0.1\n", run("pip list Alice"));
		// An unknown name prints only the usage and must not leave a file behind, which the next
		// two lines check.
		assertEquals(USAGE + "\n", run("pip list Zed"));
		assertFalse(new File(DIR + "Players/Zed.yml").exists());
		assertEquals("Zed joined the game\n", run("join Zed 10.0.0.8 PIP.use"));
	}

	@Test
	void editReplacesOneIp() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use", "pip add Alice /10.0.0.2");
		assertEquals("Edited Successfully!\n[0]/10.0.0.1\n[1]/10.0.0.3\n", run("pip edit Alice 1 /10.0.0.3", "pip list Alice"));
		assertTrue(run("pip edit Zed 0 /10.0.0.3").endsWith(USAGE + "\n"));
		assertFalse(new File(DIR + "Players/Zed.yml").exists());
	}

	@Test
	void addGivesPlayerAnotherIp() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use");
		assertEquals("[0]/10.0.0.1\n[1]/10.0.0.2\n", run("pip add Alice /10.0.0.2", "pip list Alice"));
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.2 PIP.use"));
	}

	/**
	 * Players need op or the matching permission. Lister's PIP.LIST matches PIP.list because
	 * StandInServer lowercases both sides, and the console passes every check.
	 */
	@Test
	void subcommandsNeedOpPermissionOrConsole() throws Exception {
		start(null);
		run("join Alice 10.0.0.1 PIP.use", "join Bob 10.0.0.2 PIP.use", "join Op 10.0.0.3 op", "join Lister 10.0.0.4 PIP.LIST");
		assertTrue(run("as Bob pip reset Alice").startsWith("[Bob] You do not have the permission PIP.reset or isn't OP\n"));
		assertTrue(run("as Bob pip view").startsWith("[Bob] You do not have the permission PIP.view or isn't OP\n"));
		assertTrue(run("as Bob pip edit Alice 0 /1.2.3.4").startsWith("[Bob] You do not have the permission PIP.edit"));
		assertTrue(run("as Bob pip add Alice /1.2.3.4").startsWith("[Bob] You do not have the permission PIP.add"));
		assertTrue(run("as Bob pip list Alice").startsWith("[Bob] You do not have the permission PIP.list"));
		assertEquals("[Lister] [0]/10.0.0.1\n", run("as Lister pip list Alice"));
		assertEquals("[Op] Alice deleted!\n", run("as Op pip reset Alice"));
	}

	@Test
	void missingArgumentsPrintUsage() throws Exception {
		start(null);
		assertEquals(USAGE + "\n", run("pip"));
		// The split keeps each newline with its line, so [0] is exactly the first line printed.
		assertEquals("PIP reset <playername>\n", run("pip reset").split("(?<=\n)")[0]);
		assertEquals("/pip list <player>\n", run("pip list"));
		assertEquals("/PIP edit <playername> <index> <new IP>\n" + USAGE + "\n", run("pip edit Alice 0"));
		assertEquals("/PIP add <playername> <IP> \n", run("pip add Alice"));
		assertTrue(run("pip nothing").startsWith("PIP reset <playername> -> Deletes"));
	}

	@Test
	void debugModeWritesPluginListAndJoinLines() throws Exception {
		start("Debug: true\n");
		assertEquals("Player IP\n", read("PIPDebugPlugins.yml"));
		assertFalse(new File("PIPTempFile.yml").exists());
		run("join Alice 10.0.0.1 PIP.use");
		assertTrue(read("PIPDebug.yml").contains("Alice did not exceed the limit adding/creating IP.\nPIPDebug: File for player: Alice was found!"));
	}

	@Test
	void mysqlEnableCreatesTablesAndJoinStoresAndLogs() throws Exception {
		start(MYSQL);
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.1 PIP.use"));
		assertEquals("Alice|/10.0.0.1;", sql("SELECT Player, IP FROM Players"));
		assertEquals("Alice joined the game\n", run("join Alice 10.0.0.1 PIP.use"));
		assertEquals("Bob was kicked: Too many players have joined from your IP.\n", run("join Bob 10.0.0.1 PIP.use"));
		assertEquals("Bob|/10.0.0.1 Tried to enter as this player;", sql("SELECT Player, Event FROM Log"));
	}

	@Test
	void mysqlAllowMoreRaisesTheLimit() throws Exception {
		start(MYSQL + "MaxIPsPerPlayer: 1\nMaxIPforAllowMorePermission: 2\n");
		run("join Alice 10.0.0.1 PIP.use");
		assertEquals("Bob joined the game\n", run("join Bob 10.0.0.1 PIP.use PIP.allowMore"));
		assertTrue(run("join Carl 10.0.0.1 PIP.use PIP.allowMore").contains("Carl was kicked"));
		assertEquals("Alice|/10.0.0.1;Bob|/10.0.0.1;", sql("SELECT Player, IP FROM Players ORDER BY Player"));
	}

	@Test
	void mysqlCommandsWorkOnRows() throws Exception {
		start(MYSQL);
		run("join Alice 10.0.0.5 PIP.use", "join Bob 10.0.0.1 PIP.use", "pip add Bob /10.0.0.2", "join Carl 10.0.0.5 PIP.use");
		assertEquals("Edited Successfully!\n[0]/10.0.0.1\n[1]/10.0.0.3\n", run("pip edit Bob 1 /10.0.0.3", "pip list Bob"));
		assertEquals("Deleted Successfully!\nDeleted Successfully!\n", run("pip reset Carl", "pip reset Alice"));
		assertEquals("", sql("SELECT Player, Event FROM Log"));
		assertEquals("Bob|/10.0.0.1,/10.0.0.3;", sql("SELECT Player, IP FROM Players"));
		assertEquals(USAGE + "\n" + USAGE + "\n", run("pip list Zed", "pip edit Zed 0 /10.0.0.3"));
	}

	/**
	 * A limit of 2 lets Bob share Alice's IP. Dan joins from that IP without PIP.use and, unlike
	 * Bob in the file-based view test, is left out of the view.
	 */
	@Test
	void mysqlViewListsOnlinePlayersWithTheSameIps() throws Exception {
		start(MYSQL + "MaxIPsPerPlayer: 2\n");
		run("join Alice 10.0.0.5 PIP.use", "join Bob 10.0.0.5 PIP.use", "join Carl 10.0.0.9 PIP.use", "join Dan 10.0.0.5");
		assertEquals("Alice : Alice\nAlice : Bob\nBob : Alice\nBob : Bob\n", run("pip view"));
	}

	@Test
	void mysqlDebugChecksTheStoredRow() throws Exception {
		start(MYSQL + "Debug: true\n");
		run("join Alice 10.0.0.1 PIP.use");
		assertTrue(read("PIPDebug.yml").contains("PIPDebug: Row for player: Alice was found!"));
	}

	/**
	 * PlayerIP.bd is the plug-in's static Db, so the test can keep its connection across the stop;
	 * clearing server stops the AfterEach from sending stop a second time.
	 */
	@Test
	void mysqlDisableClosesTheConnection() throws Exception {
		start(MYSQL);
		Connection con = PlayerIP.bd.getCon();
		assertFalse(con.isClosed());
		server.line("stop");
		server = null;
		assertTrue(con.isClosed());
	}
}
