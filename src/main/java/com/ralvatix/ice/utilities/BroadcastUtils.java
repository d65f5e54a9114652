/*
 * Sends and receives UDP datagrams used for discovery between tablet and server. initialize binds
 * both sockets and must run before receive, broadcastMessage or releaseSockets, which all use
 * them. receive starts a ReceiverThread that passes only messages beginning with serverIp@@ to the
 * single registered listener, and releaseSockets clears isRunning and closes both sockets to end
 * that thread.
 */
package com.ralvatix.ice.utilities;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * this class is used to send and listen to broadcast messages between tablet
 * and server
 */
public class BroadcastUtils {

	private DatagramSocket receiverSocket;
	private DatagramSocket senderSocket;
	private BroadcastMessageListener broadcastMessageListener;
	private ReceiverThread receiver;
	private final int BROADCAST_RECEIVING_PORT = 2700;
	private final int BROADCAST_SENDING_PORT = 3333;

	private boolean isRunning = true;

	public BroadcastUtils() {
	}

	public void initialize() {
		try {
			// receiving broadcast on port 2700 and sending on 3333
			senderSocket = new DatagramSocket(null);
			senderSocket.setReuseAddress(true);
			// Each socket is created unbound with null so reuse address can be set first, since it
			// only takes effect before bind.
			senderSocket.bind(new InetSocketAddress(BROADCAST_SENDING_PORT));
			senderSocket.setBroadcast(true);

			receiverSocket = new DatagramSocket(null);
			receiverSocket.setReuseAddress(true);
			receiverSocket.bind(new InetSocketAddress(BROADCAST_RECEIVING_PORT));
			receiverSocket.setBroadcast(true);

		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void receive() {

		receiver = new ReceiverThread();
		receiver.start();
	}

	public void broadcastMessage(final String message, final String ipAddress) {

		// Sending runs on its own thread because Android rejects network I/O on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					byte[] messageBytes = message.getBytes();
					// The packet goes to the sending port at the given address, the same port the
					// sender is bound on; a broadcast address works because setBroadcast was
					// enabled in initialize.
					DatagramPacket sendPacket = new DatagramPacket(messageBytes, messageBytes.length, InetAddress.getByName(ipAddress), BROADCAST_SENDING_PORT);
					senderSocket.send(sendPacket);

				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void addBroadcastMessageListener(BroadcastMessageListener broadcastMessageListener) {
		this.broadcastMessageListener = broadcastMessageListener;
	}

	public void releaseSockets() {
		isRunning = false;
		try {
			senderSocket.close();
			receiverSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ReceiverThread extends Thread {

		@Override
		public void run() {
			try {
				byte data[] = new byte[1024];
				while (isRunning) {
					// A fresh packet each pass restores the full 1024-byte length, which receive
					// shrinks to the size of the last datagram; longer datagrams are cut to 1024
					// bytes.
					DatagramPacket receivePacket = new DatagramPacket(data, data.length);
					try {
						receiverSocket.receive(receivePacket);
						// Decodes only the received bytes with the platform charset, copying them
						// out so the shared buffer can be reused.
						String message = new String(data, 0, receivePacket.getLength());
						if (message.startsWith("serverIp@@")) {
							// addBroadcastMessageListener must be called before such a message
							// arrives.
							broadcastMessageListener.onMessageReceived(message);
						}
					} catch (Exception e) {
						// Closing receiverSocket in releaseSockets makes receive throw here; the
						// loop then sees isRunning false and exits.
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
