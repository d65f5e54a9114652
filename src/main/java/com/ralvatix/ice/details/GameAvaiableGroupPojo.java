/*
 * Plain holder for one available game group: the client's name, its IP address and the game name,
 * each a String that stays null until its setter runs.
 */
package com.ralvatix.ice.details;

public class GameAvaiableGroupPojo {
	private String client_name;
	private String client_IP;
	private String game_name;
	public String getClient_name() {
		return client_name;
	}
	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}
	public String getClient_IP() {
		return client_IP;
	}
	public void setClient_IP(String client_IP) {
		this.client_IP = client_IP;
	}
	public String getGame_name() {
		return game_name;
	}
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
}
