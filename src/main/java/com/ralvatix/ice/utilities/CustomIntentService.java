/*
 * Queues each started intent as a message on a private HandlerThread and hands them one at a time
 * to onHandleIntent, stopping the service after the last one. Two actions change the queue:
 * CLEAR_ALL_PENDING_INTENTS drops every waiting intent and PUT_IT_IN_QUEUE_FRONT makes its intent
 * the next one handled. Each queued intent may carry a resultReceiver extra; the latest one is
 * kept and told code 100 when the service is destroyed.
 */
package com.ralvatix.ice.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

/**
 * Handles queued intents on a single background thread.
 */

public abstract class CustomIntentService extends Service {
	public static final String CLEAR_ALL_PENDING_INTENTS = "com.ralvatix.ice.action.clear_pending_intents";
	public static final String PUT_IT_IN_QUEUE_FRONT = "com.ralvatix.ice.action.put_in_front_of_queue";
	/**
	 * Tags every queued intent so removeMessages can find them without touching the posted stop
	 * runnable.
	 */
	private final int WHAT = 123;
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private String mName;
	private boolean mRedelivery;
	private ResultReceiver resultReceiver;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
			// stopSelf with a start id only stops the service if no later start has arrived, so
			// the service lives until the last queued intent is done.
			stopSelf(msg.arg1);
		}
	}

	public CustomIntentService(String name) {
		super();
		mName = name;
	}

	/**
	 * Must be set before a start command returns to decide whether a killed service is restarted
	 * with its pending intent.
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	@Override
	public void onCreate() {
		Log.d("CustomIntentService", "onCreate");
		super.onCreate();
		// getLooper blocks until the new thread's looper is ready, so the handler is never built
		// on a null looper.
		HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(@Nullable Intent intent, final int startId) {
		if (CLEAR_ALL_PENDING_INTENTS.equals(intent.getAction()) || PUT_IT_IN_QUEUE_FRONT.equals(intent.getAction())) {
			if (intent.getAction().equals(CLEAR_ALL_PENDING_INTENTS)) {
				Log.d("CustomIntentService", "removing pending messages");
				mServiceHandler.removeMessages(WHAT);
				// The removed intents never reach stopSelf, so this start stops the service once
				// the intent in hand, if any, is done.
				mServiceHandler.post(new Runnable() {
					@Override
					public void run() {
						stopSelf(startId);
					}
				});
			} else if (intent.getAction().equals(PUT_IT_IN_QUEUE_FRONT)) {
				Message msg = mServiceHandler.obtainMessage();
				msg.what = WHAT;
				msg.arg1 = startId;
				msg.obj = intent;
				// Overwrites any receiver stored by an earlier intent; only the latest one is
				// notified in onDestroy.
				resultReceiver = intent.getParcelableExtra("resultReceiver");
				// Jumps ahead of waiting intents but not the one currently being handled.
				mServiceHandler.sendMessageAtFrontOfQueue(msg);
				Log.d("CustomIntentService", "trying to insert in the front");
			}
		} else {
			Message msg = mServiceHandler.obtainMessage();
			msg.what = WHAT;
			msg.arg1 = startId;
			msg.obj = intent;
			resultReceiver = intent.getParcelableExtra("resultReceiver");
			mServiceHandler.sendMessage(msg);
		}
	}

	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return mRedelivery ?
				START_REDELIVER_INTENT :
				START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d("CustomIntentService", "onDestroy");
		// Quitting drops any messages still queued and ends the background thread.
		mServiceLooper.quit();
		if (resultReceiver != null) {
			resultReceiver.send(100, null);
		}
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}


	@WorkerThread
	protected abstract void onHandleIntent(@Nullable Intent intent);

}
