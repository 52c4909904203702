/*
 * Holds one Players row: the player name read into p and its comma-joined IP list.
 */
package me.torletix.PIP.db;

public class Variables {
	private String p;
	private String IP;

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

}
