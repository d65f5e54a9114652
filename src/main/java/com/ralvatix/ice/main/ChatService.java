/*
 * Adds a chat panel over other windows for as long as the service runs, filled from chat state
 * that MainActivity keeps in static fields: partner name, message adapter, database, session id
 * and partner address. Send stores the typed text as this side's active message, refreshes the
 * list and, unless the partner address is "0", sends it to the partner. Close tells the partner
 * the chat stopped, disables the earlier messages and stops the service, whose onDestroy takes the
 * panel down.
 */
package com.ralvatix.ice.main;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.details.ChatMessagesPojo;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.NetworkUtils;
import com.ralvatix.ice.utilities.Utilities;

/**
 * Shows the chat with a co-passenger as a window over the app: the active messages, a text
 * field with Send, and a close control.
 */
public class ChatService extends Service {

    private WindowManager windowManager;
    private View chatWindow;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound, so it offers no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatWindow = LayoutInflater.from(this).inflate(R.layout.chat_window, null);
        ((TextView) chatWindow.findViewById(R.id.chat_partner)).setText(MainActivity.chatingClientName);
        ListView messages = (ListView) chatWindow.findViewById(R.id.chat_messages);
        messages.setAdapter(MainActivity.mChatItemAdapter);
        final EditText text = (EditText) chatWindow.findViewById(R.id.chat_text);
        Button send = (Button) chatWindow.findViewById(R.id.chat_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString();
                // An empty field sends nothing; text made only of spaces is still sent.
                if (message.length() == 0) {
                    return;
                }
                ChatMessagesPojo chatMessage = new ChatMessagesPojo();
                chatMessage.setMessageText(message);
                // Marked as this side's message and as part of the active chat; the session id
                // must be numeric text for parseLong.
                chatMessage.setIsMyMessage(1);
                chatMessage.setIsActiveChat(1);
                chatMessage.setTime(Utilities.getTime());
                chatMessage.setChatSessionId(Long.parseLong(MainActivity.chatingSessionId));
                MainActivity.mMasterDB.AddNewChatMessage(chatMessage);
                // The adapter is told so that the list in the panel shows the new row.
                MainActivity.mChatItemAdapter.notifyDataSetChanged();
                // An address of "0" keeps the message local: it is still stored and shown, only
                // not sent.
                if (!MainActivity.chatingClientIp.equals("0")) {
                    SendMessageThread sendMessageThread = new SendMessageThread(getApplicationContext(), MainActivity.chatingClientIp,
                            "chatMessage@@" + NetworkUtils.getIPAddress() + "@@" + MainActivity.chatingSessionId + "@@" + message, -1, false);
                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                    sendMessageThread.start();
                }
                MainActivity.mMasterDB.updateChatMessageSentStatus(1);
                text.setText("");
            }
        });
        chatWindow.findViewById(R.id.chat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.chatingClientIp.equals("0")) {
                    SendMessageThread sendMessageThread = new SendMessageThread(getApplicationContext(), MainActivity.chatingClientIp, "stopChat@@", -1, false);
                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                    sendMessageThread.start();
                }
                MainActivity.mMasterDB.disablePreviousChatMessage();
                stopSelf();
            }
        });

        // Full width, as tall as its content, pinned to the bottom; TYPE_APPLICATION_OVERLAY from
        // Android O on and TYPE_PHONE before, both needing the draw-over-other-apps permission.
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, and
        // without FLAG_NOT_FOCUSABLE the panel can take the keyboard for the text field.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        windowManager.addView(chatWindow, params);
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep removeView from running twice on the same view.
        if (chatWindow != null) {
            windowManager.removeView(chatWindow);
            chatWindow = null;
        }
        super.onDestroy();
    }
}
