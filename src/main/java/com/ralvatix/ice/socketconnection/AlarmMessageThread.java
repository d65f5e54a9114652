/*
 * Runs a blocking accept loop on one server socket: each connection delivers a single message,
 * read up to carriage return or end of stream, and is then closed. dispatch routes the message by
 * its prefix, most kinds to the handler MainActivity holds at that moment. Tic Tac Toe join
 * replies go to GameMediaAdapter's static group and handler, and power ball results also go into
 * the session store. Messages with no known prefix are only logged.
 */
package com.ralvatix.ice.socketconnection;

import android.util.Log;

import com.ralvatix.ice.details.GameMediaAdapter;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.SessionManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on port 6667 for what the train's server pushes, one message per connection, ended by
 * carriage return or end of stream, and hands each message to the handler that parses it.
 */
public class AlarmMessageThread extends Thread {

    private final int receivePort = 6667;
    private final String TAG = AlarmMessageThread.class.getSimpleName();

    /** The thread outlives the screen that starts it and reports to the current main screen. */
    public AlarmMessageThread(MainActivity context) {
    }

    @Override
    public void run() {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket();
            // Address reuse is set before bind, where it takes effect, so the port can be bound
            // again soon after an earlier socket on it closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(receivePort));
            // accept blocks, so an interrupt is only noticed after the next connection has been
            // handled.
            while (!isInterrupted()) {
                Socket connection = serverSocket.accept();
                try {
                    InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                    StringBuilder process = new StringBuilder();
                    // Reads one character at a time in the platform default charset; character 13
                    // and the end of stream both end the message, and neither is kept.
                    for (int character; (character = reader.read()) != 13 && character != -1; ) {
                        process.append((char) character);
                    }
                    dispatch(process.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    connection.close();
                }
            }
        } catch (IOException e) {
            // A failed bind or accept ends the thread, and the finally block closes the server
            // socket.
            Log.e(TAG, "Alarm socket closed: " + e);
        } finally {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatch(String message) {
        Log.i(TAG, message);
        // Read afresh for every message so it reaches whichever main screen is current.
        MainActivity.TaskHandler handler = MainActivity.mTaskHandler;
        if (message.startsWith("alarm@")) {
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.ALARM_5KM, message));
        } else if (message.startsWith("distance@")) {
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.DISTANCE_UPDATE, message));
        } else if (message.startsWith("washroomStatus@")) {
            // E.g. washroomStatus@1 splits into washroomStatus and 1, so the handler receives
            // Integer 1.
            Integer status = Integer.valueOf(message.split("@")[1].trim());
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.WASHROOM_STATUS, status));
        } else if (message.startsWith("newSteward@")) {
            String json = message.substring("newSteward@".length());
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.NEWSTEWARD, json));
        } else if (message.startsWith("gameJoinResp@@ttt@@")) {
            // The part after the prefix is kept in a static field; the join list is told to
            // refresh only when its handler exists.
            GameMediaAdapter.messageServerGroup = message.substring("gameJoinResp@@ttt@@".length());
            if (GameMediaAdapter.gameJoinUpdateTaskHandler != null) {
                GameMediaAdapter.gameJoinUpdateTaskHandler.sendEmptyMessage(GameMediaAdapter.GameJoinUpdateTaskHandler.UPDATE_JOIN_LIST);
            }
        } else if (message.startsWith("gameJoinResp@@chat@@")) {
            String json = message.substring("gameJoinResp@@chat@@".length());
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.GAME_JOIN_RESP, json));
        } else if (message.startsWith("powerBallDrawnNumber@@")) {
            // The whole message, prefix included, is saved before the dialog is asked for.
            SessionManager.getInstance(MainActivity.context).putKEY_POWERBALL_RESULT(message);
            handler.sendMessage(handler.obtainMessage(MainActivity.TaskHandler.SHOW_DIALOG_POWERBALL, message));
        }
    }
}
