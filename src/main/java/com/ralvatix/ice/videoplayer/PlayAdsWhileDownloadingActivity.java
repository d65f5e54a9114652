/*
 * Shows download progress while looping ad videos on a SurfaceView until the download ends or is
 * cancelled. onCreate reads its settings from the intent (or saved state), starts a
 * SendMessageThread for the download and, when video is enabled, picks an ad with getAdName and
 * hands it to play(). The surface callbacks prepare the player, onPrepared starts it, and the
 * completion listener swaps in the next ad through replay(). Other code reaches the screen through
 * the static handler mVideoPlayerTaskHandler, which updates progress, shows errors, restarts the
 * ad timer or closes the activity. The static fields length, adsCountDownTimer and the progress
 * views, plus MainActivity.ad_Number, are shared state that outlives any single instance.
 */
package com.ralvatix.ice.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.ParamDefaults;
import com.ralvatix.ice.videoplayer.VideoControllerView.MediaPlayerControl;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAdsWhileDownloadingActivity extends Activity implements
		SurfaceHolder.Callback, OnPreparedListener,
		MediaPlayerControl {

	private String TAG = this.getClass().getSimpleName();
	
	/**
	 * These flags are written to the bundle in onSaveInstanceState and read back in onCreate.
	 * isPaused marks playback stopped by onStop, and isFinish is set by the completion listener.
	 */
	boolean showVideoView = false,isPlaying = false,isPaused=false,isFinish=false;
	int catalogueType = -1;
	String mServerIPaddress = null, message = null, filepath, duration;
	private String VALUE_OF_ISPLAYING ="isPlaying";
	private String VALUE_OF_ISPAUSED ="isPaused";
	private String VALUE_OF_ISFINISH ="isFinish";
	private String VALUE_OF_LENGTH ="length";
	private String VALUE_OF_FILEPATH ="filepath";
	private String VALUE_OF_DURATION ="duration";
	/**
	 * Playback position in milliseconds, shared by every instance. Timer ticks and onStop update
	 * it, replay and onRestart seek to it, and resetAll sets it back to 0.
	 */
	static int length;
	/**
	 * These are static so the static setProgressBar can reach them without an instance. Each
	 * onCreate reassigns them to the current layout.
	 */
	private static ProgressBar progressBar;
	private static TextView currentProgress,maxProgress;
	private Button cancel_btn;
	/**
	 * Static so the handler's SHOW_TOAST branch and the static delete can name the partial
	 * download.
	 */
	private static String mDownloadingFile;
	private String mImageFileName;
	private int prefixToDownload = 0;
	private String folderPathContainsVideoFiles = "";
	private String folderName = "";
	private String videoFileName = "";
	/**
	 * Published statically so code outside this class can post messages here. Each onCreate
	 * replaces it.
	 */
	public static AdsVideoPlayerTaskHandler mVideoPlayerTaskHandler;

	SurfaceView videoSurface;
	SurfaceHolder videoHolder;
	MediaPlayer player;
	
	SendMessageThread mFileSeverThread = null;
	static int mAdDuration;
	/**
	 * Only one timer reference is kept. Each new timer overwrites it, so only the latest one can
	 * be cancelled.
	 */
	static CountDownTimer adsCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.downloader_adsplay_layout);
		
		// This restore branch rebuilds the views and a fresh player, but it starts no download
		// thread and does not call play(). Playback comes back through surfaceCreated, which ends
		// in replay() either way, because prepare() on a player with no data source throws.
		if(savedInstanceState != null){
			isPlaying = savedInstanceState.getBoolean(VALUE_OF_ISPLAYING);
			isPaused = savedInstanceState.getBoolean(VALUE_OF_ISPAUSED);
			isFinish = savedInstanceState.getBoolean(VALUE_OF_ISFINISH);
			length = savedInstanceState.getInt(VALUE_OF_LENGTH);
			filepath = savedInstanceState.getString(VALUE_OF_FILEPATH);
			duration = savedInstanceState.getString(VALUE_OF_DURATION);
			showVideoView = savedInstanceState
					.getBoolean("showVideoView");
			catalogueType = savedInstanceState.getInt("catalogueType");
			mServerIPaddress = savedInstanceState.getString("ipaddress");
			message = savedInstanceState.getString("message");
			mDownloadingFile = savedInstanceState
					.getString("download_filename");
			mImageFileName = savedInstanceState.getString("image_filename");
			prefixToDownload = savedInstanceState.getInt("prefixToDownload", 0);
			folderPathContainsVideoFiles = savedInstanceState.getString("folderPathContainsVideoFiles", "");
			folderName = savedInstanceState.getString("folderName", "");
			videoFileName = savedInstanceState.getString("videoFileName", "");
			mServerIPaddress = savedInstanceState.getString("ipaddress");
	
	        progressBar = (ProgressBar) findViewById(android.R.id.progress);
		    currentProgress = (TextView) findViewById(R.id.progressStatusTV);
		    maxProgress = (TextView) findViewById(R.id.maxProgressStatus);
			cancel_btn = (Button) findViewById(R.id.btn_progress_dialog);
			
			videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
			videoHolder = videoSurface.getHolder();
			videoHolder.addCallback(this);
			player = new MediaPlayer(); 
			mVideoPlayerTaskHandler = new AdsVideoPlayerTaskHandler(PlayAdsWhileDownloadingActivity.this);

		}else{
			Bundle extras = getIntent().getExtras();

			showVideoView = extras.getBoolean("showVideoView");
			catalogueType = extras.getInt("catalogueType");
			mServerIPaddress = extras.getString("ipaddress");
			message = extras.getString("message");
			mDownloadingFile = extras.getString("download_filename");
			mImageFileName = extras.getString("image_filename");
			prefixToDownload = extras.getInt("prefixToDownload", 0);
			folderPathContainsVideoFiles = extras.getString("folderPathContainsVideoFiles", "");
			folderName = extras.getString("folderName", "");
			// With no folder name given, the name is the download file without its extension:
			// "clip.mp4" becomes "clip".
			if(folderName.length() <= 0){
				int extentionIndex = mDownloadingFile.lastIndexOf(".");
				folderName = mDownloadingFile.substring(0, extentionIndex);
			}
			videoFileName = extras.getString("videoFileName", "");
			mServerIPaddress = extras.getString("ipaddress");
	
	        progressBar = (ProgressBar) findViewById(android.R.id.progress);
		    currentProgress = (TextView) findViewById(R.id.progressStatusTV);
		    maxProgress = (TextView) findViewById(R.id.maxProgressStatus);
			cancel_btn = (Button) findViewById(R.id.btn_progress_dialog);
			
			videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
			videoHolder = videoSurface.getHolder();
			videoHolder.addCallback(this);
			player = new MediaPlayer(); 
			mVideoPlayerTaskHandler = new AdsVideoPlayerTaskHandler(PlayAdsWhileDownloadingActivity.this);
			
			// The download runs on its own thread at maximum priority, alongside ad playback.
			// disconnect() closes its socket and interrupts it.
			mFileSeverThread = new SendMessageThread(PlayAdsWhileDownloadingActivity.this, mServerIPaddress, message, catalogueType, true, 
					prefixToDownload, folderPathContainsVideoFiles, folderName, videoFileName, mServerIPaddress);
			mFileSeverThread.setPriority(Thread.MAX_PRIORITY);
			mFileSeverThread.start();
			
			assignOnClickListener();
			// When video is off, only the progress views are used and no ad is loaded.
			if (showVideoView) {
				filepath=getAdName();
				assignOnCompleteListenerToPlayer();
				play();
			}
		}
	}
	/**
	 * Sets the data source and the prepared listener but does not prepare. prepare() runs in
	 * surfaceCreated, and onPrepared starts playback.
	 */
	private void play() 
	{    	
		if(isPlaying)
    		return;
    		
    	if(filepath!= null && !filepath.equalsIgnoreCase("")){
    		Uri video = Uri.parse(filepath);
    		try {
    			// Any failure here is only logged, and the countdown timer below still starts.
    			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    			player.setDataSource(this, video);
    			player.setOnPreparedListener(this);
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    		} catch (SecurityException e) {
    			e.printStackTrace();
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}

    		adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads,1000);
    		adsCountDownTimer.start();
    	}else{
    		isPlaying = false;
    		isPaused = false;			
    		Toast.makeText(PlayAdsWhileDownloadingActivity.this, "file not exists", Toast.LENGTH_LONG).show();
    	}
    	
	}
	
	/**
	 * Round-robin picker. The big-ads list takes priority over the regular list. Example with 3
	 * entries and ad_Number 2: index 2 is returned, then the counter goes to 3 and wraps to 0. A
	 * counter already past the end, for example because the list shrank, is reset to 0 before the
	 * read.
	 */
	private String getAdName() {
		try{
			if (MainActivity.jsonBigAdsArray != null
					&& MainActivity.jsonBigAdsArray.length() > 0) {
				if (MainActivity.ad_Number >= MainActivity.jsonBigAdsArray
						.length())
					MainActivity.ad_Number = 0;
				// get ad name from json
				JSONObject jo = (JSONObject) MainActivity.jsonBigAdsArray
						.get(MainActivity.ad_Number);
				// return this ad file name
				String mAdFileName = ParamDefaults.BIG_ADS_DIRECTORY
						+ jo.getString("ad_name");
				// update the ad tracking table
				MainActivity.mMasterDB.update_Ad_tracking_Table(
						jo.getString("ad_id"), mAdFileName);
				// increment the counter variable for next video play
				MainActivity.ad_Number++;
				if (MainActivity.ad_Number == MainActivity.jsonBigAdsArray
						.length()) {
					// reinitialize the count to zero
					MainActivity.ad_Number = 0;
				}
				return mAdFileName;
			} else if (MainActivity.jsonAdsArray != null
					&& MainActivity.jsonAdsArray.length() > 0) {
				if (MainActivity.ad_Number >= MainActivity.jsonAdsArray
						.length())
					MainActivity.ad_Number = 0;
				// get ad name from json
				JSONObject jo = (JSONObject) MainActivity.jsonAdsArray
						.get(MainActivity.ad_Number);
				// return this ad file name
				String mAdFileName = ParamDefaults.ADS_DIRECOTY
						+ jo.getString("ad_name");
				// update the ad tracking table
				MainActivity.mMasterDB.update_Ad_tracking_Table(
						jo.getString("ad_id"),
						jo.getString("ad_name"));
				// increment the counter variable for next video play
				MainActivity.ad_Number++;
				if (MainActivity.ad_Number == MainActivity.jsonAdsArray
						.length()) {
					// reinitialize the count to zero
					MainActivity.ad_Number = 0;
				}
				return mAdFileName;
			}
			return "";
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Loops the ads. On completion it cancels the timer and calls resetAll, which clears isFinish
	 * again and zeroes length so the next ad starts from its beginning. It then frees the player,
	 * picks the next ad and rebuilds the player in replay().
	 */
	private void assignOnCompleteListenerToPlayer() {
		player.setOnCompletionListener(new OnCompletionListener() {
		
			public void onCompletion(MediaPlayer mp) {
				isFinish=true;
				if(adsCountDownTimer != null)
					adsCountDownTimer.cancel();
		    	resetAll();
		    	if(player != null){
		    		player.release();
		    		player = null;
		    	}
		    	filepath=getAdName();
		    	replay(videoHolder);
		    	
		    }
		});
	}
	/**
	 * Cancelling closes the player and the download thread before it removes the partial file,
	 * then finishes the activity.
	 */
	private void assignOnClickListener() {
		cancel_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				disconnect();
				delete(mDownloadingFile);
				Toast.makeText(PlayAdsWhileDownloadingActivity.this, "Download cancelled", Toast.LENGTH_SHORT).show();
				finish();
				}
			});
	}
	/**
	 * The file is renamed to its path with the current millisecond count appended, and the renamed
	 * file is deleted. The return values of renameTo and delete are not checked, so the log line
	 * prints either way.
	 */
	protected static void delete(String mDownloadingFile2) {
		try {
			// To delete file
			File dir = new File(ParamDefaults.CONTENTDIRECOTY
					+ mDownloadingFile2);
			if (dir.exists()) {
				File from = new File(dir.getAbsolutePath());
				File to = new File(dir.getAbsolutePath()
						+ System.currentTimeMillis());
				from.renameTo(to);
				to.delete();
				System.out.println("Directory is deleted : "
						+ dir.getAbsolutePath());
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

    
    /**
     * Keeps the last position only when it is non-zero. getCurrentPosition returns 0 on failure,
     * so a failed read does not wipe the saved position. It then pauses playback and stops the
     * timer.
     */
    @Override
 	protected void onStop() {
    	if(isPlaying && !isPaused){
	    	if(getCurrentPosition() != 0)
	    		length = getCurrentPosition();
	    	pause();
	    	if(adsCountDownTimer != null)
	    		adsCountDownTimer.cancel();
 		isPaused = true;
    	}
 		super.onStop();
 	}	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Mirrors onStop: it seeks back to the saved position, resumes and starts a new timer cycle.
	 */
	@Override
    protected void onRestart() {
    	if(isPlaying && isPaused){
    		seekTo(length);
    		start();
    		//Set count down timer
    		adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads,1000);
    		adsCountDownTimer.start();
    		isPaused = false;
    	}
		super.onRestart();
    }
    
    /**
     * Clears the state flags and stops the timer. It is called when an ad completes and when the
     * activity is destroyed.
     */
    private void resetAll(){
    	isPlaying = false;
    	length = 0;
    	isPaused = false;
    	isFinish = false;
		if(adsCountDownTimer != null)
			adsCountDownTimer.cancel();
    	
    }
    
    /**
     * Back press behaves like the cancel button: it stops everything and deletes the partial
     * download before the normal back handling runs.
     */
    @Override
	public void onBackPressed() {
		disconnect();
 		delete(mDownloadingFile);
 		Toast.makeText(PlayAdsWhileDownloadingActivity.this, "Download cancelled", Toast.LENGTH_SHORT).show();
		super.onBackPressed();
	}
    
    @Override
	protected void onDestroy() {
    	resetAll();
		super.onDestroy();
	}

    /**
     * Saves the playback state and the intent-derived settings under the same keys that onCreate
     * reads.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.v(TAG, "onSaveInstanceState");
        savedInstanceState.putBoolean(VALUE_OF_ISPLAYING,isPlaying);    
        savedInstanceState.putBoolean(VALUE_OF_ISPAUSED,isPaused);  
        savedInstanceState.putBoolean(VALUE_OF_ISFINISH,isFinish);  
        savedInstanceState.putInt(VALUE_OF_LENGTH,length);    
        savedInstanceState.putString(VALUE_OF_FILEPATH,filepath);   
        savedInstanceState.putString(VALUE_OF_DURATION,duration);
		savedInstanceState.putBoolean("showVideoView", showVideoView);
		savedInstanceState.putInt("catalogueType", catalogueType);
		savedInstanceState.putString("ipaddress", mServerIPaddress);
		savedInstanceState.putString("message", message);
		savedInstanceState.putString("download_filename", mDownloadingFile);
		savedInstanceState.putString("image_filename", mImageFileName);		
    }
 
    /**
     * This runs after onCreate, so length is read a second time from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	length = savedInstanceState.getInt(VALUE_OF_LENGTH);  
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * If the last ad finished, finish() is requested, but the code below still runs. A paused
	 * state rebuilds the player through replay(). Otherwise prepare() blocks until the source is
	 * ready, and any exception falls back to replay().
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		 try {
	        	if(isFinish)
	        		finish();
	        	if(isPaused){
	        		replay(holder);
	        	}else{	
					player.setDisplay(holder);
			        player.prepare();
	        	}
	        }catch (Exception e) {
	        	replay(holder);
			}    
	}

	/**
	 * Replaces the player with a new one for filepath, prepares it synchronously, seeks to length
	 * and starts at once. It then starts a new timer and reattaches both listeners, because the
	 * old player's completion listener is lost on release. A null filepath makes Uri.parse throw,
	 * which is caught and logged.
	 */
	private void replay(SurfaceHolder holder) {
		 try{
			Uri video = Uri.parse(filepath);            
		    if (player != null)
		    	player.release();
		    player = new MediaPlayer();
		    player.setDataSource(this,video);
	        player.setDisplay(holder);
	        player.prepare();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        player.setOnPreparedListener(this);
	        seekTo(length);
	        start();
	        isPaused = false;
	      //Set count down timer
    		adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads,1000);
    		adsCountDownTimer.start();
	        assignOnCompleteListenerToPlayer();
			assignOnClickListener();
	       
	    }catch(Exception e){
	    	Log.e(TAG, "Error while replaying ads");
	    	e.printStackTrace();
	    }
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The field keeps the released object. replay() and disconnect() release it again later.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (this.player != null)
			this.player.release();
		
	}

	/**
	 * Called once the source set up in play() has been prepared in surfaceCreated.
	 */
	public void onPrepared(MediaPlayer mp) {
		player.start();
	}

	/**
	 * The MediaPlayerControl methods below report fixed capabilities: pause and seek are always
	 * allowed, buffering is reported as 0 and full screen is not supported.
	 */
	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Returns 0 when the player throws, for example after release. Callers treat 0 as "no
	 * position" and keep the previous length.
	 */
	public int getCurrentPosition() {
		try {
			return player.getCurrentPosition();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getDuration() {
		return player.getDuration();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * Only sets isPaused when something was actually playing.
	 */
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
			isPaused = true;
		}
	}

	public void seekTo(int i) {
		player.seekTo(i);
	}

	public void start() {
		player.start();
	}

	public boolean isFullScreen() {
		return false;
	}

	public void toggleFullScreen() {

	}

	/**
	 * Returning false means touches are not consumed here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * Also sets MainActivity.isServerRunning to false. The thread field is cleared before
	 * interrupt(), so a repeated call skips the socket close.
	 */
	public void disconnect() {
		if (player != null)
			player.release();
		Log.d("OneMasterS ", "OneMasterS disconnect");
		MainActivity.isServerRunning = false;
		
		try {
			if (mFileSeverThread != null) {
				mFileSeverThread.closeSocketConnection();
				Thread moribund = mFileSeverThread;
				mFileSeverThread = null;
				moribund.interrupt();
				Log.d("disconnect", "mFileSeverThread.close()");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		 
	}
	
	/**
	 * Runs on the thread whose Looper it was created on, which is the main thread from onCreate.
	 * SHOW_TOAST works on the enclosing instance, while START_TIMER and CLOSE_ACTIVITY go through
	 * mActivity. Both are the same activity that created the handler.
	 */
	@SuppressLint("HandlerLeak") public class AdsVideoPlayerTaskHandler extends Handler {
		/**
		 * This constants are used to decide which message to be shown on the
		 * UI.
		 * 
		 * UPDATE_PROGRESSBAR - This constant triggers the message which is
		 * updating the downloading progress
		 * 
		 * SHOW_TOAST - This constant triggers the message which informs user
		 * about some error or upgradation message
		 * 
		 * START_TIMER - This constant triggers message which restarts the ads
		 * countdown timer.
		 * 
		 * CLOSE_ACTIVITY - This constant triggers message which closes the
		 * activity.
		 * 
		 */
		public static final int UPDATE_PROGRESSBAR = 3;
		public static final int SHOW_TOAST = 5;
		public static final int START_TIMER = 2;
		public static final int CLOSE_ACTIVITY = 4;
		 
		// Reference for the PlayAdsWhileDownloading Activity
		PlayAdsWhileDownloadingActivity mActivity;

		public AdsVideoPlayerTaskHandler(PlayAdsWhileDownloadingActivity activity) {
			this.mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESSBAR:
				// msg.obj must be a String holding a whole percentage: " 42 " becomes 42. Any
				// other object or non-numeric text is caught and only logged.
				try {
					// Get the latest progress status
					int currentProgress = Integer
							.parseInt(((String) msg.obj).trim());
					// update the progress status to progress bar
					setProgressBar(currentProgress);
				} catch (Exception e) {
					Log.e("VideoPlayerTaskHandler",
							"Error while updating the progess status to progress dailog!!");
					e.printStackTrace();
				}
				break;
			// Any message with this code ends the download. It stops the thread, deletes the
			// partial file, shows the text and closes the screen.
			case SHOW_TOAST:
				try {
					String mMessageToDisplay = ((String) msg.obj).trim();
					disconnect();
					delete(mDownloadingFile);
					Toast.makeText(PlayAdsWhileDownloadingActivity.this, mMessageToDisplay, Toast.LENGTH_LONG).show();
					finish();

				} catch (Exception e) {
					Log.e("PlayAdsWhileDownloadingActivity",
							"Error while downloading file!!");
					e.printStackTrace();
				}
				break;
			// Posted by AdsCountDownTimer.onFinish, so the timer repeats in cycles of
			// Threshold_Time_for_Ads milliseconds until something cancels it.
			case START_TIMER:
				// Restart the ads countdown timer
				adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads,1000);
	    		adsCountDownTimer.start();
				break;
			case CLOSE_ACTIVITY:
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	}
	 /**
	  * Needs progressBar to have been set by an onCreate. For 42 the labels read "42%" and
	  * "42/100".
	  */
	 public static void setProgressBar(int progress)
	  {
		 progressBar.setProgress(progress);
		 if(currentProgress != null)
			currentProgress.setText(String.valueOf(progress)+"%");
		 if(maxProgress != null)
			maxProgress.setText(String.valueOf(progress)+"/100");
	  }
	 
	 /**
	  * Every 1000 ms a tick records the playback position. When the period ends, the timer queues
	  * a single START_TIMER message, and the handler uses it to start a fresh timer.
	  */
	 public class AdsCountDownTimer extends CountDownTimer {

		 	public AdsCountDownTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			@Override
			public void onFinish() {
				// remember current playback position
				if(getCurrentPosition()!= 0)
	    			length = getCurrentPosition();
				
				// Clears any pending restart first, so at most one restart message is queued.
				mVideoPlayerTaskHandler.removeMessages(
						AdsVideoPlayerTaskHandler.START_TIMER);
				mVideoPlayerTaskHandler
						.sendEmptyMessage(AdsVideoPlayerTaskHandler.START_TIMER);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// If the player has been released, isPlaying throws. The timer then cancels itself
				// instead of failing on every tick.
				try {
					if (player != null && player.isPlaying())
						// get current Position of Video playback
						length = getCurrentPosition();
				} catch (Exception e) {
					cancel();
					e.printStackTrace();
				}
			}

		}
}
