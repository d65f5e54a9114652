/*
 * A Dialog with two layouts: a spinner with a text line and optional cancel button when a layout
 * id is passed, or a percentage progress layout with an optional action button otherwise.
 * Constructors only store settings; onCreate inflates the chosen layout and applies them, so
 * setButton and any message set earlier take effect only when it runs. setMessage and setProgress
 * update views once they exist and otherwise just store or skip.
 */
package com.ralvatix.ice.utilities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvatix.ice.R;

public class DfoeProgressDialog extends Dialog {

	private ProgressBar pBar;

	private String mTitle;
	View.OnClickListener mListner;
	TextView tv;
	Button btn, cancel_btn;
	TextView currentProgress;
	TextView maxProgress;
	String mBtnName;
	/**
	 * -1 selects the built-in percentage layout; any other value is inflated as a spinner layout.
	 */
	int laoutResId = -1;
	/**
	 * Controls only cancelling by a touch outside the dialog.
	 */
	boolean mCancelable = false;

	public DfoeProgressDialog(Context context, String title, int id, View.OnClickListener listener) {
		super(context);
		mTitle = title;
		mListner = listener;
		laoutResId = id;
	}

	public DfoeProgressDialog(Context context, String title, int id, boolean cancelable) {
		super(context);
		mTitle = title;
		laoutResId = id;
		mCancelable = cancelable;
	}

	public DfoeProgressDialog(Context context, String title, int id, boolean cancelable, View.OnClickListener listener) {
		super(context);
		mTitle = title;
		laoutResId = id;
		mCancelable = cancelable;
		mListner = listener;
	}

	public DfoeProgressDialog(Context context, String title, String btnName, View.OnClickListener listener) {
		super(context);
		mTitle = title;
		mListner = listener;
		mBtnName = btnName;
	}

	String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (laoutResId != -1) {
			setContentView(laoutResId);
			pBar = (ProgressBar) findViewById(R.id.progress_spinner);
			tv = (TextView) findViewById(R.id.progress_spinner_textview);
			// The cancel button is shown and wired only when a listener was given.
			if (mListner != null) {
				cancel_btn = (Button) findViewById(R.id.progress_spinner_cancel_button);
				cancel_btn.setVisibility(View.VISIBLE);
				cancel_btn.setOnClickListener(mListner);
			}
		} else {
			setContentView(R.layout.dfoe_progress_dialog);
			pBar = (ProgressBar) findViewById(android.R.id.progress);
			currentProgress = (TextView) findViewById(R.id.progressStatusTV);
			maxProgress = (TextView) findViewById(R.id.maxProgressStatus);
			btn = (Button) findViewById(R.id.btn_progress_dialog);
			if (mListner != null) {
				btn.setText(mBtnName);
				btn.setOnClickListener(mListner);
			} else {
				// Invisible rather than gone, so the layout keeps its space.
				btn.setVisibility(View.INVISIBLE);
			}
		}

		setCanceledOnTouchOutside(mCancelable);

		if (mTitle != null)
			setTitle(mTitle);

		if (tv != null) {
			// Applies a message stored by setMessage before the view existed; the percentage
			// layout has no text line, so there it is dropped.
			tv.setText(message);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Before onCreate every view is null and the call has no visible effect; afterwards 42 shows
	 * as 42% and 42/100.
	 */
	public void setProgress(int i) {
		if (pBar != null)
			pBar.setProgress(i);
		if (currentProgress != null) {
			currentProgress.setText(String.valueOf(i) + "%");
		}
		if (maxProgress != null) {
			maxProgress.setText(String.valueOf(i) + "/" + 100);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (tv != null)
			tv.setText(message);
	}

	/**
	 * Only stored; applied in onCreate, so it must be called before the dialog is first shown.
	 */
	public void setButton(String btnName, View.OnClickListener listener) {
		this.mListner = listener;
		this.mBtnName = btnName;
	}

}
