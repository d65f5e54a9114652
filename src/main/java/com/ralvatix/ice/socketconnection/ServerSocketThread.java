/*
 * Listens on a second fixed TCP port for content sync connections. Each accepted socket sets
 * MainActivity.isContentSyncStarted, posts a single catalogue download dialog message to
 * MainActivity.mTaskHandler, and is served by a MultipleSocketServer on a fresh thread. The accept
 * loop runs while MainActivity.isSocketServerRunning is false, so setting that static flag to true
 * stops it once the current accept returns.
 */
package com.ralvatix.ice.socketconnection;

import android.os.Message;
import android.util.Log;

import com.ralvatix.ice.main.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketThread extends Thread {

	private Socket connection;
	private ServerSocket serverSocket;
	private final int receivePort = 6666;
	private final String TAG = ServerSocketThread.class.getSimpleName();

	private MainActivity mContext;
	
	public ServerSocketThread(MainActivity context) {
		this.mContext = context;
	}

	@Override
	public void run() {
		try {
			if (serverSocket == null) {
				serverSocket = new ServerSocket();
				// Reuse address is set while the socket is still unbound so a restart can rebind
				// the port while an old connection on it lingers in TIME_WAIT.
				serverSocket.setReuseAddress(true);
				if (!serverSocket.isBound()) {
					serverSocket.bind(new InetSocketAddress(receivePort));
				}
			}
			while (!MainActivity.isSocketServerRunning) {
				try {
					Log.d("Thread Checker", "in while loop");
					connection = serverSocket.accept();
					MainActivity.isContentSyncStarted = true;
					Message msg = MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.SHOW_CATALOGUE_DOWNLOAD_DIALOG, "DOWNLOADING CATALOGUE FROM SERVER..");
					// Dropping any queued dialog message before sending keeps a burst of
					// connections from stacking up duplicate dialogs.
					MainActivity.mTaskHandler.removeMessages(MainActivity.TaskHandler.SHOW_CATALOGUE_DOWNLOAD_DIALOG);
					MainActivity.mTaskHandler.sendMessage(msg);
					MultipleSocketServer multipleSocketServer = new MultipleSocketServer(mContext, connection);
					// Each connection gets its own thread, so one slow transfer does not hold up
					// accepting the next.
					new Thread(multipleSocketServer).start();
					Log.d("OneRailwayClient", "ServerSocketThread: connection establish");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("OneRailwayClient", "ServerSocketThread: IOException failed connection");
					// Only a closed listener ends the thread; the last connection may still be
					// in a worker's hands.
					if (serverSocket == null || serverSocket.isClosed())
						closeSocketConnection();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("OneRailwayClient", "ServerSocketThread: Error during connection");
			closeSocketConnection();
		}

	}

	/**
	 * Closes the last accepted socket and the listener, nulling both; if either close throws, both
	 * are closed again in the catch.
	 */
	public void closeSocketConnection() {
		try {
			if (connection != null && connection.isConnected()) {
				Log.i("FILE", "Finaly Shutdown");
				connection.close();
				connection = null;
			}
			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while closing sockets");
			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

}
