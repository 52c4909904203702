/*
 * Runs the SQL behind the commands on a connection obtained from getCon. The Players table holds
 * one row per player, whose IP column stores every IP comma-joined, so insert either creates the
 * row or has updateIP append to it. The Log table holds events per player. SQLExceptions are
 * rethrown for callers to log.
 */
package me.torletix.PIP.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbCommands extends Db {

	public void updateIP(String player, String IP) throws SQLException {
		// This reads and then writes in two separate statements with no transaction: a stored "a"
		// plus "b" becomes "a,b".
		String mip = selIP(player);
		mip = mip + "," + IP;
		String SQL = "UPDATE Players SET IP = ? WHERE Player = ?";

		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, mip);
			ps.setString(2, player);
			ps.execute();
		} catch (SQLException e) {
			throw e;
		}

	}

	public void insert(String player, String IP) throws SQLException {
		// The existence check chooses between appending to the row and creating it, which keeps
		// one row per player while all writes come through here.
		if (playerExists(player)) {
			updateIP(player, IP);
		} else {
			String SQL = "insert into Players(Player, IP) values(?,?)";

			try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
				ps.setString(1, player);
				ps.setString(2, IP);
				ps.execute();
			} catch (SQLException e) {
				throw e;
			}
		}
	}

	public void reset(String player) throws SQLException {
		String SQL = "delete from Players where Player = ?";
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, player);
			ps.execute();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * The first block creates Players and then reassigns SQL, so the second block creates Log; IF
	 * NOT EXISTS lets repeat calls pass.
	 */
	public void createTables() throws SQLException {
		String SQL = "CREATE TABLE IF NOT EXISTS Players (Player VARCHAR(16),IP VARCHAR(255))";
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.execute();
			SQL = "CREATE TABLE IF NOT EXISTS Log (Player VARCHAR(16) ,Event VARCHAR(100))";
		}

		catch (SQLException e) {
			throw e;
		}
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.execute();

		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Returns a raw List of Variables, one per row, each holding the player name and its
	 * comma-joined IPs; View casts the entries back.
	 */
	public List select() throws SQLException {
		String SQL = "Select * from Players";
		List l = new ArrayList();
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Variables v = new Variables();
				v.setIP(rs.getString("IP"));
				v.setP(rs.getString("Player"));
				l.add(v);
			}
			return l;
		} catch (SQLException e) {
			throw e;
		}

	}

	public void logEvent(String p, String evt) throws SQLException {
		String SQL = "insert into Log(Player, Event) values (?, ?)";

		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, p);
			ps.setString(2, evt);
			ps.execute();

		} catch (SQLException e) {
			throw e;
		}

	}

	/**
	 * Uses the same reassignment pattern as createTables: first the player's Players row is
	 * removed, then its Log rows.
	 */
	public void deletePlayer(String player) throws SQLException {
		String SQL = "delete from Players where Player = ?";
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, player);
			ps.execute();
			SQL = "delete from Log where Player = ?";

		} catch (SQLException e) {
			throw e;

		}
		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, player);
			ps.execute();
		} catch (SQLException e) {
			throw e;

		}

	}

	/**
	 * When no row matches, the returned object keeps null fields, which Edit and ListIPs check
	 * through getIP.
	 */
	public Variables selectPlayer(String playerName) throws SQLException {
		Variables v = new Variables();
		String SQL = "Select * from Players where Player = ?";

		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, playerName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {

				v.setIP(rs.getString("IP"));
				v.setP(rs.getString("Player"));

			}
			return v;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Returns an empty string rather than null when the player has no row.
	 */
	public String selIP(String player) throws SQLException {

		String SQL = "select IP from Players where Player = ?";

		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, player);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return "";
			} else {
				return rs.getString("IP");
			}

		} catch (SQLException e) {
			throw e;
		}
	}

	public boolean playerExists(String playername) throws SQLException {
		String SQL = "Select * from Players where Player = ?";

		try (PreparedStatement ps = getCon().prepareStatement(SQL)) {
			ps.setString(1, playername);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return false;

			} else {
				return true;
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public void close() throws Exception {
		try {
			getCon().close();
		} catch (Exception e) {
			throw e;
		}
	}
}
