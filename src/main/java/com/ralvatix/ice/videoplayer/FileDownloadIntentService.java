/*
 * Runs one split-file transfer for each intent. It reads the split index, the server address, the
 * local address, the catalogue type and two flags from the extras. It then calls run() directly on
 * a new SendMessageThread, so the transfer happens on the thread that handles the intent.
 */
package com.ralvatix.ice.videoplayer;

import android.content.Intent;

import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.CustomIntentService;

public class FileDownloadIntentService extends CustomIntentService {
	

    public FileDownloadIntentService() {
		super("");
	}
    
	public FileDownloadIntentService(String name) {
		super(name);
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	
		int startSplitFile = intent.getIntExtra("splitFileNo",-1);
		String mIpAddress = intent.getStringExtra("serverIp");
		String mLocalIpAddress = intent.getStringExtra("message");
		int mCatalogueType = intent.getIntExtra("catalogueType", -1);
		boolean openReceivedFile = intent.getBooleanExtra("fileSendOrNot", false);
		boolean isVideo = intent.getBooleanExtra("openVideoPlayerOrNot", false);
		       			    	
		// The default of -1 means an intent without a split number does nothing.
		if(startSplitFile >=0){
	    	new SendMessageThread(getApplicationContext(),mIpAddress,
	    			mLocalIpAddress, mCatalogueType, openReceivedFile, isVideo,startSplitFile).run();
		}
    }

}
