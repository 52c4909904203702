/*
 * Builds a MySQL JDBC URL and login from the plug-in's configuration, then opens one connection
 * with them; setValues has to run before conexao, and getCon returns null until conexao has
 * succeeded.
 */
package me.torletix.PIP.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;

public class Db {

	private Connection con;
	private String url;
	private String user;
	private String password;

	public void setValues(FileConfiguration fc) {
		url = "jdbc:mysql://" + fc.getString("MySQLHost") + ":" + fc.getInt("MySQLPort") + "/" + fc.getString("MySQLDatabase");
		user = fc.getString("MySQLUser");
		password = fc.getString("MySQLPassword");
	}

	public void conexao() throws SQLException {
		con = DriverManager.getConnection(url, user, password);
	}

	public Connection getCon() {
		return con;
	}
}
