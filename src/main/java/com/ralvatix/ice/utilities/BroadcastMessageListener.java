package com.ralvatix.ice.utilities;

/**
 * this interface is used to listen to the broadcast string sent by server to
 * all connected tablets
 */

public interface BroadcastMessageListener {
	public void onMessageReceived(String message);
}
