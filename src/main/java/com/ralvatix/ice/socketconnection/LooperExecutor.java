package com.ralvatix.ice.socketconnection;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the received game and chat commands one after another on a single thread that has a
 * Looper, since the commands show dialogs.
 */
public class LooperExecutor {

    private static LooperExecutor instance;
    private HandlerThread thread;
    private Handler handler;

    public static synchronized LooperExecutor getInstance() {
        if (instance == null) {
            instance = new LooperExecutor();
        }
        return instance;
    }

    public synchronized void requestStart() {
        if (thread == null) {
            thread = new HandlerThread("LooperExecutor");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public synchronized void requestStop() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public synchronized void execute(Runnable command) {
        requestStart();
        handler.post(command);
    }
}
