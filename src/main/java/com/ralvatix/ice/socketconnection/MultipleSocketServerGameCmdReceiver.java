/*
 * Handles one text command received on an accepted socket for the game and chat features, then
 * closes the socket. run reads characters up to a carriage return or end of stream and dispatches
 * on the command prefix; fields inside the command are separated by "@@". Game moves and control
 * commands go to static handlers in BoardView and GameActivity, and game requests open a dialog
 * fragment on MainActivity. Chat commands update MainActivity's static chat state or reply through
 * SendMessageThread. Chat messages are stored only while ChatService runs and the session id
 * matches; otherwise the sender is told to stop.
 */
package com.ralvatix.ice.socketconnection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.ralvatix.ice.details.ChatMessagesPojo;
import com.ralvatix.ice.fragments.GameRequestDialogFragment;
import com.ralvatix.ice.games.BoardView;
import com.ralvatix.ice.games.Model;
import com.ralvatix.ice.main.ChatService;
import com.ralvatix.ice.main.GameActivity;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.NetworkUtils;
import com.ralvatix.ice.utilities.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class MultipleSocketServerGameCmdReceiver implements Runnable {

    private String TAG = "MultipleSocketServerGameCmdReceiver";
    private Socket connection;
    private Context homeScreen;
    private String message;
    /**
     * Collects the characters of the incoming command before it is turned into message.
     */
    private StringBuffer process;

    /**
     * homeScreen is used for dialogs, preferences, starting activities and system services; the
     * game request path casts it to MainActivity.
     */
    public MultipleSocketServerGameCmdReceiver(Context home, Socket connection) {
        this.connection = connection;
        homeScreen = home;
    }

    public void run() {
        BufferedOutputStream os = null;
        try {
            //capture streams
            BufferedInputStream isr = null;
            InputStreamReader reader;
            isr = new BufferedInputStream(connection.getInputStream());
            reader = new InputStreamReader(isr);
            os = new BufferedOutputStream(connection.getOutputStream());
            process = new StringBuffer();
            int character;
            // read until carriage return or end of stream
            try {
                // The carriage return is consumed but not appended; a read error is only printed,
                // and the characters read before it are still dispatched.
                while ((character = reader.read()) != 13) {
                    if (character == -1) {
                        break;
                    }
                    process.append((char) character);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            message = process.toString();
            Log.i("RECEIVER SOCKET SERVER", message);
            String[] splittedVal = message.split("@");
            // handle request

            if (message.startsWith("gameCoordinates")) {
                if (message.contains("@@")) {
                    // For example "gameCoordinates@@3@@5" splits into "gameCoordinates", "3" and
                    // "5"; "3@@5" is queued and the board handler gets message 1. Both fields 1
                    // and 2 must be present.
                    String[] splittedMessage = message.split("@@");
                    if (BoardView.oppoentCoordinates != null) {

                        BoardView.oppoentCoordinates.add(splittedMessage[1] + "@@" + splittedMessage[2]);
                    }
                    if (BoardView.gameMoveTaskHandler != null) {
                        BoardView.gameMoveTaskHandler.sendEmptyMessage(1);
                    }
                }

            } else if (message.startsWith("gameReqToYou")) {
                if (message.contains("@@")) {
                    try {
                        Bundle args = new Bundle();
                        // The whole raw command is passed on, so the dialog fragment parses its
                        // fields itself.
                        args.putString("game_request", message);
                        GameRequestDialogFragment newFragment = new GameRequestDialogFragment();
                        newFragment.setArguments(args);
                        newFragment.show(((MainActivity) homeScreen).getSupportFragmentManager(), "");
                    } catch (IllegalStateException e) {
                        Log.e(TAG, "IllegalStateException");
                        e.printStackTrace();
                    } catch (Exception e) {
                    }

                }
            } else if (message.startsWith("gameAcceptedToYou")) {
                if (message.contains("@@")) {
                    // Field 2 is the opponent's address, passed as "oppnentIp", and field 3 is the
                    // opponent's name.
                    String[] spliterValues = message.split("@@");
                    Intent i = new Intent(homeScreen, GameActivity.class);
                    Model model = new Model();
                    model.setMode(2);
                    model.setInitTurn(1);
                    model.setPlayer1Name("Me");
                    if (spliterValues[3] != null) {
                        model.setPlayer2Name(spliterValues[3]);
                    } else {
                        model.setPlayer2Name("Player 2");
                    }
                    i.putExtra("Model", model);
                    i.putExtra("oppnentIp", spliterValues[2]);
                    // The receiver of an acceptance passes false for "whoIsFirstToogle".
                    i.putExtra("whoIsFirstToogle", false);
                    homeScreen.startActivity(i);
                }
            } else if (message.startsWith("stopGame")) {
                if (message.contains("@@")) {
                    String[] spliterValues = message.split("@@");
                    if (GameActivity.gameActivtyTaskHandler != null) {
                        // stopGame sends 1 and restartGame sends 2 to the same GameActivity
                        // handler; nothing is sent while that handler is null.
                        GameActivity.gameActivtyTaskHandler.sendEmptyMessage(1);
                    }
                }
            } else if (message.startsWith("restartGame")) {
                if (message.contains("@@")) {
                    if (GameActivity.gameActivtyTaskHandler != null) {
                        GameActivity.gameActivtyTaskHandler.sendEmptyMessage(2);
                    }
                }
            } else if (message.startsWith("chatJoinReqToCoPassenger")) {
                // Field 2 is the requester's address, field 3 its name and field 4 the chat
                // session id.
                final String[] splittedVal1 = message.split("@@");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(homeScreen);
                final String name = prefs.getString("name", "Guest");
                AlertDialog.Builder builder = new AlertDialog.Builder(homeScreen);
                builder.setMessage(splittedVal1[3] + " is Requesting to join Your chat Room. ");
                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example with own name "Guest" and session "42" the reply is
                        // "chatJoinResToCoPassenger@@chat@@<own IP>@@Guest@@42", which the
                        // requester handles in the chatJoinResToCoPassenger branch.
                        String sendingHello = "chatJoinResToCoPassenger@@chat@@" + NetworkUtils.getIPAddress() + "@@" + name + "@@" + splittedVal1[4];
                        SendMessageThread sendMessageThread = new SendMessageThread(homeScreen, splittedVal1[2], sendingHello, -1, false);
                        sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                        sendMessageThread.start();
                        // The chat state is stored only when Allow is pressed; Deny closes the
                        // dialog without replying.
                        MainActivity.chatingClientIp = splittedVal1[2];
                        MainActivity.chatingClientName = splittedVal1[3];
                        MainActivity.chatingSessionId = splittedVal1[4];
                        MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.CHAT_START);
                    }
                });
                builder.setNeutralButton("Deny", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();


            } else if (message.startsWith("chatJoinResToCoPassenger")) {
                // The reply uses the same field layout as the request, so the requester stores the
                // responder's address, name and session id without prompting.
                String[] splittedVal1 = message.split("@@");
                MainActivity.chatingClientIp = splittedVal1[2];
                MainActivity.chatingClientName = splittedVal1[3];
                MainActivity.chatingSessionId = splittedVal1[4];
                MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.CHAT_START);

            } else if (message.startsWith("chatMessage")) {
                String[] sprtedValues = new String[4];
                if (isMyServiceRunning(ChatService.class)) {
                    // For example "chatMessage@@A@@42@@hi" yields "chatMessage", "A", "42" and
                    // "hi"; the text is whatever follows the session id, so it may itself contain
                    // "@@".
                    sprtedValues[0] = message.substring(0, message.indexOf("@@"));
                    message = message.replace(sprtedValues[0] + "@@", "");
                    sprtedValues[1] = message.substring(0, message.indexOf("@@"));
                    message = message.replace(sprtedValues[1] + "@@", "");
                    sprtedValues[2] = message.substring(0, message.indexOf("@@"));
                    sprtedValues[3] = message.replace(sprtedValues[2] + "@@", "");
                    // Messages are stored only for the current session; the session id is parsed
                    // as a long, so it must be numeric.
                    if (MainActivity.chatingSessionId.equals(sprtedValues[2])) {
                        ChatMessagesPojo chatMessagesPojo = new ChatMessagesPojo();
                        chatMessagesPojo.setMessageText(sprtedValues[3]);
                        chatMessagesPojo.setIsMyMessage(0);
                        //By default the messages are shown in active chat window
                        chatMessagesPojo.setIsActiveChat(1);
                        /*get current time-stamp*/
                        String timestamp = Utilities.getTime();
                        chatMessagesPojo.setTime(timestamp);
                        chatMessagesPojo.setChatSessionId(Long.parseLong(MainActivity.chatingSessionId));
                        MainActivity.mMasterDB.AddNewChatMessage(chatMessagesPojo);
                        MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.CHAT_MESSAGE_NEW);
                    } else {
                        // A message from a different session makes this side send "stopChat@@" to
                        // the sender's address in field 1.
                        SendMessageThread sendMessageThread = new SendMessageThread(homeScreen, sprtedValues[1], "stopChat@@", -1, false);
                        sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                        sendMessageThread.start();
                        Log.e("Chat Socket", "Previous Client is sending Message");
                    }
                } else {
                    // The sender's address is the second field.
                    SendMessageThread sendMessageThread = new SendMessageThread(homeScreen, message.split("@@")[1], "stopChat@@", -1, false);
                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                    sendMessageThread.start();
                    Log.e("Chat Socket", "Previous Client is sending Message");
                }
            } else if (message.startsWith("stopChat")) {
                // stopChat needs no fields and only posts the stop alert.
                MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.CHAT_STOP_ALERT);
            }

        } catch (IOException e) {
            // Catches IOException from opening the streams; the finally block still closes the
            // socket.
            Log.e("OneMasterT", "In serversocket connection:  error while closing this" + connection + " connection");
            e.printStackTrace();
        } finally {

            try {

                if (connection != null && connection.isConnected()) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception e) {
                try {
                    // Fallback close when the first close attempt throws.
                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();

            }

        }

    }

    /** This the method used to check whether service is running or not*/
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the fully qualified class name against every running service the
        // ActivityManager returns.
        ActivityManager manager = (ActivityManager) homeScreen.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
