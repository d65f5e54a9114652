/*
 * Listens on a fixed TCP port for game command connections and hands each accepted socket to a new
 * MultipleSocketServerGameCmdReceiver run on the shared LooperExecutor. The constructor calls
 * requestStart on the executor before the thread is started, and stopTheThreadGameCmdReceiver
 * calls requestStop, closes the sockets and interrupts the thread. Closing the listening socket is
 * what unblocks a pending accept, and the loop then ends once the interrupt flag is seen.
 */
package com.ralvatix.ice.socketconnection;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * A worker thread waits for incoming connection from tablet. Once a new Socket
 * request is received it will execute a new socket service task
 */
public class ServerSocketGameCmdReceiverThread extends Thread {

	/**
	 * Fixed listening port; if another socket already holds it, creating the server socket in run
	 * throws and the thread ends in the outer catches.
	 */
	private final int receiverPort = 7777;
	private ServerSocket serverSocket;
	/**
	 * Holds only the most recently accepted socket; earlier ones belong to their receiver tasks
	 * and are not tracked here.
	 */
	Socket connection = null;

	private String TAG = "ServerSocketThread";

	private Context homeScreen;
	private final LooperExecutor executor;

	public ServerSocketGameCmdReceiverThread(Context home) {
		this.homeScreen = home;
		executor = LooperExecutor.getInstance();
		executor.requestStart();
	}

	/**
	 * Order matters: the executor is told to stop first, then closing the server socket makes a
	 * blocked accept throw, and the interrupt keeps the loop from accepting again.
	 */
	public void stopTheThreadGameCmdReceiver() {
		executor.requestStop();
		closeSocketConnection();
		if (isAlive()) {
			interrupt();
		}
	}

	@Override
	public void run() {
		try {
			// Binding errors land in the outer catches and end the thread without entering the
			// loop.
			setServerSocket(new ServerSocket(receiverPort));
			// stop accepting once the thread has been stopped
			while (!isInterrupted()) {
				try {
					Log.i("Railway Server", "In serversocket connection: waiting for socket request");
					if (!getServerSocket().isClosed()) {
						Log.i("Railway Server", "In serversocket connection: socket open");
						connection = getServerSocket().accept();
						Log.i("Railway Server", "In serversocket connection: accepted the connection");
						Log.i("Railway Server", "In serversocket connection: connection is " + connection);
						// diffent task for each game commands
						MultipleSocketServerGameCmdReceiver cmdReceiver = new MultipleSocketServerGameCmdReceiver(homeScreen, connection);

						executor.execute(cmdReceiver);
					} else {
						Log.i("Railway Server", "In serversocket connection: Socket did not open");
					}

				} catch (SocketException e) {
					e.printStackTrace();
					Log.d("Error", "SocketException");
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("Error", "");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("", "Exception");
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			Log.d("Error", "SocketException out");
		} catch (IOException e) {
			Log.d(" Error", "IOException out");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(" Error", "Exception out");
			e.printStackTrace();
		}
	}

	public ServerSocket getServerSocket() {
		return serverSocket;
	}

	public void setServerSocket(ServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}

	public void closeSocketConnection() {
		try {
			if (connection != null && connection.isConnected()) {
				Log.i("FILE", "Finaly Shutdown");
				// shutdownInput first makes further reads on this socket return end of stream,
				// before close releases it.
				connection.shutdownInput();
				connection.close();
				connection = null;
			}

			if (serverSocket != null) {
				serverSocket.close();
				serverSocket = null;
			}
		} catch (Exception e) {
			// Falls back to a plain close of whatever is still open, skipping the input shutdown
			// that may have thrown.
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
