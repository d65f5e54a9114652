/*
 * Sends one text message to a host on the fixed port 6669 from its own thread. run skips any host
 * named localhost, ignoring case. Otherwise it calls sendMessageToSteward, which resolves the
 * host, opens a socket, and writes the message in UTF-8 with a trailing carriage return. Any
 * exception is only printed, and the finally block always releases the connection.
 */
package com.ralvatix.ice.socketconnection;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SendMessageStewardThread extends Thread {
	Socket connection;
	String hostAddress, message;
	DataOutputStream dos = null;
	DataInputStream dis = null;
	private final int stewardPort = 6669;

	public SendMessageStewardThread(String hostAddress, String message) {
		super();
		this.hostAddress = hostAddress;
		this.message = message;

	}

	@Override
	public void run() {
		if (hostAddress.equalsIgnoreCase("localhost")) {
			return;
		}

		try {

			sendMessageToSteward(message);

		} catch (UnknownHostException ue) {
			ue.printStackTrace();
		} catch (IOException ie1) {
			ie1.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {

				if (dis != null) {

					dis.close();
					dis = null;
				}
				if (dos != null) {
					dos.flush();
					dos.close();
					dos = null;
				}
				if (connection != null) {
					// The socket is closed only if it connected. If the Socket constructor threw,
					// connection was never assigned and stays null, so nothing is closed here.
					if (connection.isConnected()) {
						Log.i("serverAPP Send Message Thread",
								"connection shutdown");
						connection.close();
						connection = null;

					}

				}

			} catch (Exception e) {
				try {
					if (connection != null) {
						connection.close();
					}

					connection = null;
				} catch (Exception ep) {
					ep.printStackTrace();
				}

				Log.e("serverAPP Send Message Thread",
						"Error in connection shutdown");
				e.printStackTrace();
			}

		}
	}

	private void sendMessageToSteward(String message)
			throws UnknownHostException, IOException {

		InetAddress inetAdd = null;
		inetAdd = InetAddress.getByName(hostAddress);
		Log.i("serverAPP SendMessageThread", "new try SocketConnection"
				+ hostAddress + ":" + inetAdd);

		// This blocks until the connection is made. A refused or unreachable host throws out to
		// run's catch blocks.
		connection = new Socket(inetAdd, stewardPort);

		Log.i("serverAPP SendMessageThread", "success SocketConnection");

		BufferedOutputStream bout = new BufferedOutputStream(connection.getOutputStream());
		OutputStreamWriter osw = new OutputStreamWriter(bout, "UTF-8");
		// The carriage return ends the message. No reply is read before run closes the socket.
		osw.write(message + "\r");
		osw.flush();

	}

}
