/*
 * Runs as an AsyncTask that checks internet reachability by requesting a fixed web page and
 * reports the outcome to LoginActivity's handler. onPreExecute shows a progress dialog whose
 * cancel button cancels the task, doInBackground performs the request, and onPostExecute dismisses
 * the dialog and sends LOGIN or REGISTER depending on mSyncType. isConnectingToInternet is a
 * separate synchronous check of the device's network states. Both the dialog and that check use
 * mContext, so they need one of the constructors that take a Context.
 */
package com.ralvatix.ice.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.LoginActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * check for Internet connectivity
 */
public class ConnectionDetector extends AsyncTask<String, String, Boolean> {
	/**
	 * 1 routes the result as LOGIN, 2 as REGISTER; any other value, including the default 0, sends
	 * nothing.
	 */
	int mSyncType = 0;

	private Context mContext;
	private DfoeProgressDialog mDfoeDialog;

	public ConnectionDetector(int syncType) {
		this.mSyncType = syncType;
	}

	public ConnectionDetector(Context context) {
		this.mContext = context;
	}

	public ConnectionDetector(Context context, int syncType) {
		this.mSyncType = syncType;
		this.mContext = context;
	}

	/**
	 * True as soon as any network reports CONNECTED; this says a link is up, not that the internet
	 * answers.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDfoeDialog = new DfoeProgressDialog(mContext,
				"Please wait..", R.layout.dfoe_progress_spinner, false, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling the task means onPostExecute is not called, so no message
						// reaches the login handler.
						ConnectionDetector.this.cancel(true);
						mDfoeDialog.cancel();
					}
				});
		mDfoeDialog.setMessage("Checking Internet Connection..");
		mDfoeDialog.show();

	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			URL url = new URL("http://www.google.co.in/");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			int timeoutInSeconds = 3;
			connection.setConnectTimeout(timeoutInSeconds * 1000);
			// A read timeout of 0 means no limit on reading; only connecting is bounded, at 3000
			// ms.
			connection.setReadTimeout(0);
			connection.setRequestMethod("GET");
			int responseCode = connection.getResponseCode();
			// Any success or redirect counts as reachable: 200 or 302 gives true, 404 or 500 gives
			// false.
			if (200 <= responseCode && responseCode <= 399) {
				return true;
			} else
				return false;
		} catch (IOException e) {
			Log.d("Response code", 20000 + "");

			Log.d("Exception in accessing internet ", e.getClass().getSimpleName());
			// Timeouts, DNS failures and other I/O errors all report unreachable.
			return false;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {

		Message msg;
		try {
			if (mDfoeDialog != null && mDfoeDialog.isShowing()) {
				mDfoeDialog.dismiss();
			}
			// The handler is a static field that may be null when the login screen is gone; then
			// the result is dropped.
			if (mSyncType == 1 && LoginActivity.mLoginTaskHandler != null) {
				// The Boolean is sent as the string true or false in the message object.
				msg = LoginActivity.mLoginTaskHandler.obtainMessage(LoginActivity.LoginTaskHandler.LOGIN, result.toString());
				LoginActivity.mLoginTaskHandler.sendMessage(msg);
			} else if (mSyncType == 2 && LoginActivity.mLoginTaskHandler != null) {
				msg = LoginActivity.mLoginTaskHandler.obtainMessage(LoginActivity.LoginTaskHandler.REGISTER, result.toString());
				LoginActivity.mLoginTaskHandler.sendMessage(msg);
			}

		} catch (Exception ex) {
			Log.i("OneMasterT", "In ConnectionDetector : Exception is " + ex);
			ex.printStackTrace();
		}

		super.onPostExecute(result);
	}

	private void sendAppInfoToServer() {
		mContext.getSharedPreferences("AppData", Context.MODE_PRIVATE);

	}
}
