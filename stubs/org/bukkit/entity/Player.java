// Stand-in for the Bukkit API (not the real one): only the members Player IP calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	String getName();

	InetSocketAddress getAddress();

	void kickPlayer(String message);
}
