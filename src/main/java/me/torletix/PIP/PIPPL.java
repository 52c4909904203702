/*
 * Checks each joining operator or PIP.use holder with Checker. If the check fails, the attempt is
 * logged, to the _log file or through logEvent depending on UseMySQL, and the player is kicked
 * with the configured KickMessage.
 */
package me.torletix.PIP;

import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PIPPL implements Listener {

	String kickMessage;
	PlayerIP plugin;
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent evt){
		Checker c = new Checker();
		// Players without PIP.use who are not operators are never checked.
		if (evt.getPlayer().hasPermission("PIP.use") || evt.getPlayer().isOp()){
			String[] bIP = evt.getPlayer().getAddress().toString().split(":");
			if (!c.check(evt.getPlayer())){
				if (!PlayerIP.fc.getBoolean("UseMySQL")){
					Writer w = new Writer();
					w.log(evt.getPlayer());
				}else{
					try {
						PlayerIP.bd.logEvent(evt.getPlayer().getName(), bIP[0] + " Tried to enter as this player");
					} catch (SQLException e) {
						PlayerIP.log.log(Level.SEVERE, e.getMessage());
					}
				}
				PlayerIP.log.log(Level.INFO, "IP ".concat(evt.getPlayer().getAddress().toString()).concat(" was disallowed trying to enter with another name!"));
				// The kick message is reread from the configuration before each kick.
				setKickMessage();
				evt.getPlayer().kickPlayer(kickMessage);
			}
		}
			
	}
	private void setKickMessage(){
		kickMessage =  PlayerIP.fc.getString("KickMessage");
	}
	
}
