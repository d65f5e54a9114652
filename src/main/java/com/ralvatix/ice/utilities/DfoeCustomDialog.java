/*
 * A Dialog that puts its window in full-screen immersive mode on creation and, whenever it loses
 * window focus, broadcasts a request to close system dialogs such as the notification shade.
 */
package com.ralvatix.ice.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * this dialog hides the system bars and closes system dialogs when it loses focus.
 */
public class DfoeCustomDialog extends Dialog{
	
	Context mContext;
	
	public DfoeCustomDialog(Context context) {
		super(context);
		mContext = context; 
	}
	
	public DfoeCustomDialog(Context context, int theme) {
        super(context, theme);
        mContext = context; 

    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View decorView = getWindow().getDecorView();
		// Immersive sticky mode exists only from KitKat on, so older versions get a single flag
		// instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    // 5126
			decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}else {
			decorView.setSystemUiVisibility(8);
		}
		
		// Flags are set before super.onCreate so the window starts without system bars.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("Focus debug", "Focus changed !");
		if (!hasFocus) {
		    Log.d("Focus debug", "Lost focus !");
		    try{
		       Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		        // Failures to send are only printed, so losing focus never crashes the dialog.
		        mContext.sendBroadcast(closeDialog);
		    }catch(Exception e){
		        e.printStackTrace();
		    }
		}
	}
}
