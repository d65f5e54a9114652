/*
 * Plays a local media file, with a background image for mp3 files, and pauses it at intervals to
 * show an advert activity. onCreate builds the MediaPlayer, the controller and the task handler,
 * either from the launching intent or from a saved Bundle after recreation. Playback starts when
 * the surface is created, through surfaceCreated and replay, which rebuilds the player from
 * filepath and seeks to the stored position. An AdsCountDownTimer counts played time and, when it
 * runs out, launches the advert; the result returns through onActivityResult. The player, the
 * position, the paused flags, the ad time and the timer are static, so every instance and the
 * static handler share one copy.
 */
package com.ralvatix.ice.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.DfoeCustomDialog;
import com.ralvatix.ice.utilities.ParamDefaults;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayerActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl{

    private String TAG = this.getClass().getSimpleName();
	/**
	 * Keys for the Bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private String VALUE_OF_ISPLAYING = "isPlaying";
	private String VALUE_OF_ISPAUSED = "isPaused";
	private String VALUE_OF_ISMANUALLYPAUSED = "isManuallyPaused";
	private String VALUE_OF_ISRESUMED = "isResumeNeeded";
	private String VALUE_OF_ISFINISH = "isFinish";
	private String VALUE_OF_LENGTH = "length";
	private String VALUE_OF_FILEPATH = "filepath";
	private String VALUE_OF_DURATION = "duration";
	private String VALUE_OF_ADS_PLAYED_TIME = "adsPlayedTime";


	/**
	 * This field, not the isPlaying() method, is what onStop, onRestart and play test.
	 */
	boolean isPlaying = false;
	static boolean isPaused;
	/**
	 * Playback position in milliseconds, refreshed on each timer tick and used by replay to seek
	 * back after the player is rebuilt.
	 */
	static int length;
	/**
	 * Milliseconds of playback counted toward the next advert; startTimer subtracts it from the
	 * threshold.
	 */
	static long mAdsPlayedTime;
	ImageView background_image;
	static MediaPlayer player;
	VideoControllerView controller;
	String filepath, duration, mImagepath;
	SurfaceView videoSurface;
	boolean isManuallyPaused = false;
	boolean isFinish = false;
	static boolean isResumeNeeded;
	SurfaceHolder videoHolder;
	ImageButton pauseButton;

	boolean isDialogShowing = false;
	boolean isResetCalled = false;
	int mCatalogueType;
	public static AudioPlayerTaskHandler mVideoPlayerTaskHandler;
	/**
	 * Set when onCreate restores from a Bundle, so that onResume does not rebuild the player a
	 * second time; onPause clears it.
	 */
	boolean isOrientationChanged = false;
	static CountDownTimer adsCountDownTimer;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_audio_player);
		isResetCalled = false;
		
		// A non-null Bundle means the activity was recreated, so state comes from the saved values
		// instead of the intent extras.
		if(savedInstanceState!=null){
			isOrientationChanged = true;
			mAdsPlayedTime = savedInstanceState.getLong(VALUE_OF_ADS_PLAYED_TIME,0);
			isPlaying = savedInstanceState.getBoolean(VALUE_OF_ISPLAYING);
			isPaused = savedInstanceState.getBoolean(VALUE_OF_ISPAUSED);
			isManuallyPaused = savedInstanceState.getBoolean(VALUE_OF_ISMANUALLYPAUSED);
			isResumeNeeded = savedInstanceState.getBoolean(VALUE_OF_ISRESUMED);
			isFinish = savedInstanceState.getBoolean(VALUE_OF_ISFINISH);
			length = savedInstanceState.getInt(VALUE_OF_LENGTH);
			filepath = savedInstanceState.getString(VALUE_OF_FILEPATH);
			duration = savedInstanceState.getString(VALUE_OF_DURATION);
			mImagepath = savedInstanceState.getString("imagepath");
			mCatalogueType = savedInstanceState.getInt("catalogueType");


			videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
			videoHolder = videoSurface.getHolder();
			videoHolder.addCallback(this);
			background_image = (ImageView) findViewById(R.id.background_image);

			// Only mp3 files get a background picture: the default artwork when imagepath is
			// empty, otherwise the named file under the content directory's image folder.
			if (filepath.endsWith(".mp3")) {
				if (mImagepath.equalsIgnoreCase("")) {
					background_image.setImageResource(R.drawable.music_default);
				} else {
					Drawable d = Drawable.createFromPath(ParamDefaults.CONTENTDIRECOTY+"image/"+mImagepath);
					background_image.setImageDrawable(d);
				}
			}			
			player = new MediaPlayer();
			controller = new VideoControllerView(this);
			mVideoPlayerTaskHandler = new AudioPlayerTaskHandler(this,mCatalogueType,mAdsPlayedTime);
			
		}
		else{
			// A fresh launch clears the static state left by any earlier instance, so it starts
			// from position 0 with no advert time counted.
			resetAll();
			videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
			videoHolder = videoSurface.getHolder();
			videoHolder.addCallback(this);
			background_image = (ImageView) findViewById(R.id.background_image);
			player = new MediaPlayer();
			controller = new VideoControllerView(this);
			mVideoPlayerTaskHandler = new AudioPlayerTaskHandler(this,mCatalogueType,mAdsPlayedTime);
			Bundle b = getIntent().getExtras();		
			filepath = b.getString("filepath", "");
			duration = b.getString("duration", "");
			mImagepath = b.getString("imagepath","");
			mCatalogueType = b.getInt("catalogueType",-1);

			if (filepath.endsWith(".mp3")) {
				if (mImagepath.equalsIgnoreCase("")) {
					background_image.setImageResource(R.drawable.music_default);
				} else {
					Drawable d = Drawable.createFromPath(ParamDefaults.CONTENTDIRECOTY+"image/"+mImagepath);
					background_image.setImageDrawable(d);
				}
			}
			// The completion listener must be reattached for every new MediaPlayer; replay does
			// the same for the players it creates.
			assignOnCompleteListenerToPlayer();

			if(MainActivity.jsonAdsArray != null){
				MainActivity.jsonAdsArray.length();
			}
		}

	}
	public View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doPauseResume();
			controller.show(2000);
		}
	};


	/**
	 * When playing and not paused, the player is paused and released, not just paused, and the ad
	 * timer stops; the next call rebuilds the player through replay, which seeks to length.
	 */
	public void doPauseResume() {
		if (player != null && !isPaused && !isManuallyPaused) {
			pause();
			isManuallyPaused = true;
			player.release();
			if (adsCountDownTimer != null) {
				adsCountDownTimer.cancel();
				adsCountDownTimer = null;
			}

		} else {
			isManuallyPaused = false;
			replay(videoHolder);
		}
		controller.updatePausePlay();
	}

	private void assignOnCompleteListenerToPlayer(){
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isFinish = true;
				// The player is released here, so a later replay must build a new one.
				if (player != null && !isPaused) {
					pause();
					player.release();
				}
				if (adsCountDownTimer != null) {
					adsCountDownTimer.cancel();
					adsCountDownTimer = null;
				}
				if(isDialogShowing == false){
					showReplayOrCloseDialog();
				}

			}
		});
	}

	@Override
	protected void onStop() {
		// Saves the position and pauses only when the field isPlaying is set; a position of 0 is
		// not stored, so an earlier length is kept.
		if (isPlaying && !isPaused) {
			if (getCurrentPosition() != 0) {
				AudioPlayerActivity.length = getCurrentPosition();
			}
			pause();

			if (adsCountDownTimer != null) {
				adsCountDownTimer.cancel();
				adsCountDownTimer = null;
			}

			isPaused = true;			
			isResumeNeeded = true;
		}
		super.onStop();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		// Resumes the same player in place, without rebuilding it, when onStop left it paused and
		// marked for resume.
		if (!isPlaying && isPaused && isResumeNeeded) {
			start();
			
			startTimer();
			
			isPaused = false;
			isResumeNeeded = false;
		}
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pause();
		if (adsCountDownTimer != null) {
			adsCountDownTimer.cancel();
			adsCountDownTimer = null;
		}
		// A configuration change is over once the activity pauses, so the next onResume may
		// rebuild the player.
		isOrientationChanged = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only when the pause was not made by the user and did not come from recreation;
		// the player is released and rebuilt from length.
		if (player != null && isPaused && !isManuallyPaused && isResumeNeeded && !isOrientationChanged) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (adsCountDownTimer != null) {
				adsCountDownTimer.cancel();
				adsCountDownTimer = null;
			}
			replay(videoHolder);
		}
	}

	@SuppressLint("NewApi")
	private void showReplayOrCloseDialog(){

		DfoeCustomDialog replayDialog = new DfoeCustomDialog(this);
		replayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		replayDialog.setContentView(R.layout.replay_layout);		
		replayDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		WindowManager.LayoutParams wmlp = replayDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		replayDialog.getWindow().setAttributes(wmlp);

		// The dialog cannot be dismissed by back or by an outside touch, so one of its two buttons
		// must be used.
		replayDialog.setCancelable(false);
		replayDialog.setCanceledOnTouchOutside(false);

		final Dialog replayDialog2 = replayDialog;
		ImageButton replayImageButton = (ImageButton)replayDialog.findViewById(R.id.imageButton_replay);
		ImageButton closeImageButton = (ImageButton)replayDialog.findViewById(R.id.imageButton_close);

		closeImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(replayDialog2!=null && replayDialog2.isShowing()){
					replayDialog2.dismiss();
				}
				isDialogShowing = false;
				finish();
			}
		});

		replayImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(replayDialog2!=null && replayDialog2.isShowing()){
					replayDialog2.dismiss();
				}
				isDialogShowing = false;
				// resetAll sets length to 0, so replay starts the file from the beginning.
				resetAll();
				replay(videoHolder);
			}
		});
		// Showing a dialog on a finishing or destroyed activity would fail, so in that case no
		// dialog is shown and isDialogShowing stays false.
		if(!isFinishing() && !isDestroyed()){
			replayDialog.show();        	
			isDialogShowing = true;
		}
	}

	/**
	 * Cancels and clears the shared ad timer, which startTimer needs so it can create a new one.
	 */
	private void resetAll() {
		isResetCalled = true;
		isPlaying = false;
		length = 0;
		isPaused = false;
		isManuallyPaused = false;
		isResumeNeeded = false;
		isFinish = false;
		isOrientationChanged = false;
		mAdsPlayedTime = 0;

		if (adsCountDownTimer != null) {
			adsCountDownTimer.cancel();
			adsCountDownTimer = null;
		}
	}

	/**
	 * Picks the next advert from MainActivity.jsonAdsArray in turn: with 3 ads and ad_Number at 2,
	 * ad 2 is shown and the index goes to 3, then wraps to 0. An out-of-range index is also
	 * wrapped before use. Image extensions open AdImageViewerActivity and other files open
	 * AdVideoPlayerActivity. If there are no ads, onResume is called directly instead.
	 */
	private void playAdvertisementVideo(int requestCode) {
		try{
			if(MainActivity.jsonAdsArray != null && MainActivity.jsonAdsArray.length() != 0){
				Intent activity;
				if (MainActivity.ad_Number >= MainActivity.jsonAdsArray.length())
					MainActivity.ad_Number = 0;
				JSONObject obj = (JSONObject)MainActivity.jsonAdsArray.get(MainActivity.ad_Number);
				String mAdName = obj.getString("ad_name");
				MainActivity.mMasterDB.update_Ad_tracking_Table(obj.getString("ad_id"),mAdName);
				// The extension is the text after the last dot; a name with no dot yields the
				// whole name, which selects the video player.
				String fileExt = mAdName.substring(mAdName.lastIndexOf(".")+1);			

				if(fileExt.equalsIgnoreCase("png") || fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg")){
					activity= new Intent(this, AdImageViewerActivity.class);				
				}else {
					activity= new Intent(this, AdVideoPlayerActivity.class);				
				}
				activity.putExtra("filepath", obj.getString("ad_name"));
				MainActivity.ad_Number++;	
				if(MainActivity.ad_Number == MainActivity.jsonAdsArray.length()){
					MainActivity.ad_Number = 0; 
				}
				startActivityForResult(activity, requestCode);


			}else
				onResume();
		}catch(JSONException e){
			e.printStackTrace();
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 101 comes from the ad timer, so playback continues through play when the advert
		// closes.
		if( requestCode==101)
			play();
		else if(requestCode==102)
			isResumeNeeded =false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void play() {

		// Returns at once when the field isPlaying is set.
		if(isPlaying)
			return;

		// An empty filepath clears the playback flags and shows a message instead of loading a
		// source.
		if (!filepath.equalsIgnoreCase("")) {
			Uri uri = Uri.parse(filepath);
			try {
				if(player!=null){
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.setDataSource(this, uri);
					player.setOnPreparedListener(this);
					isResetCalled = false;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The ad timer is started after the source is set, even if setting it threw.
			startTimer();
		} else {
			isPlaying = false;
			isPaused = false;
			isManuallyPaused = false;
			isResumeNeeded = false;
			isResetCalled = true;
			Toast.makeText(AudioPlayerActivity.this, "file not exists", Toast.LENGTH_LONG).show();

		}

	}
	
	@Override
	protected void onDestroy() {

		
		resetAll();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.v(TAG, "onSaveInstanceState");
		savedInstanceState.putLong(VALUE_OF_ADS_PLAYED_TIME, mAdsPlayedTime);
		savedInstanceState.putBoolean(VALUE_OF_ISPLAYING,isPlaying);
		savedInstanceState.putBoolean(VALUE_OF_ISPAUSED,isPaused);
		savedInstanceState.putBoolean(VALUE_OF_ISMANUALLYPAUSED,isManuallyPaused);
		savedInstanceState.putBoolean(VALUE_OF_ISRESUMED,isResumeNeeded);
		savedInstanceState.putBoolean(VALUE_OF_ISFINISH,isFinish);
		savedInstanceState.putInt(VALUE_OF_LENGTH,length);
		savedInstanceState.putString(VALUE_OF_FILEPATH,filepath);
		savedInstanceState.putString(VALUE_OF_DURATION,duration);
		savedInstanceState.putString("imagepath",mImagepath);
		savedInstanceState.putInt("catalogueType",mCatalogueType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores length again; onCreate has already read it from the same Bundle.
		length = savedInstanceState.getInt(VALUE_OF_LENGTH);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		controller.show();
		// Returning false leaves the touch unconsumed; the controller is shown on every touch
		// event.
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			// After playback has finished, a new surface closes the activity instead of starting
			// again.
			if (isFinish) {
				this.finish();
				return;
			}
			if (isPaused) {
				replay(holder);
			} else if(player!=null){
				player.setDisplay(holder);
				// A synchronous prepare; any exception from it or from setDisplay falls back to
				// replay, which builds a new player from filepath.
				player.prepare();
				isResetCalled = false;
			}

		}catch (Exception e) {
			replay(holder);
		}
		try{
			// The surface is rebuilt with a playing player, so a manual pause is applied again
			// through a PAUSE message 500 ms later; pending PAUSE messages are removed first so
			// that only one runs.
			if (isManuallyPaused) {
				mVideoPlayerTaskHandler.removeMessages(AudioPlayerTaskHandler.PAUSE);
				mVideoPlayerTaskHandler.sendEmptyMessageDelayed(AudioPlayerTaskHandler.PAUSE,500);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Releases any current player and builds a new one. It prepares the new player synchronously,
	 * seeks to length, starts it and restarts the ad timer. A new controller is also created. Any
	 * failure is printed and leaves the flags unchanged.
	 */
	private void replay(SurfaceHolder holder){

		try {
			controller = new VideoControllerView(this);
			Uri uri = Uri.parse(filepath);
			if (player != null)
				player.release();
			player = new MediaPlayer();
			player.setDataSource(this, uri);
			player.setDisplay(holder);
			player.prepare();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			seekTo(length);
			player.start();
			isPaused = false;
			isResumeNeeded = false;
			isResetCalled = false;
			startTimer();

			// Needed because the completion listener belongs to the old, released player.
			assignOnCompleteListenerToPlayer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the shared static player, so later calls on it throw until replay creates a new
		// one.
		player.release();
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		// The controller is bound to this activity and anchored here, after preparation, and its
		// pause button is wired to mPauseListener.
		controller.setMediaPlayer(this);
		controller.setAnchorView((FrameLayout) findViewById(R.id.audioSurfaceContainer));
		pauseButton = controller.getPauseEvent();
		pauseButton.setOnClickListener(mPauseListener);

		if(player!=null){
			player.start();
		}
	}





	/****	MediaPlayerControl Methods	****/

	@Override
	public int getCurrentPosition() {
		try{
			// A released or unprepared player throws here; 0 is returned instead, which callers
			// treat as no position to save.
			return player.getCurrentPosition();
		}
		catch(Exception e){
			return 0;
		}
	}

	@Override
	public int getDuration() {
		try{
			return player.getDuration();
		}
		catch(Exception e){
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		try{
			return player.isPlaying();
		}
		catch(Exception e){
			return false;
		}

	}

	@Override
	public void pause() {
		try{
			// Only a player that is running is paused; the flags mark it for resume in onRestart
			// or onResume.
			if (player != null && player.isPlaying() && !isPaused) {
				player.pause();
				isPaused = true;
				isResumeNeeded = true;
			}
		}
		catch(Exception e){
			// On failure the player is still treated as paused, so the resume paths will rebuild
			// or restart it.
			isPaused = true;
		}
	}

	@Override
	public void seekTo(int pos) {
		try{
			if(player!=null)
				player.seekTo(pos);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		try{
			if(player!=null)
				player.start();
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}


	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public void toggleFullScreen() {

	}

	/**
	 * Does nothing while a timer exists. Catalogue type 0 uses the movie threshold, others the
	 * music threshold. The timer runs for the time left, for example a 60000 ms threshold with
	 * 45000 ms played gives a 15000 ms timer. If the played time has reached the threshold, it is
	 * reset to 0 and a full-length timer starts.
	 */
	private void startTimer(){
		if (adsCountDownTimer != null) {
			return;
		}
		if(mCatalogueType == 0){
			if(mAdsPlayedTime >= ParamDefaults.Threshold_Time_for_Ads_In_Movies){
				mAdsPlayedTime = 0;
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies, 1000);
			}
			else{
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies - mAdsPlayedTime, 1000);
			}
		}
		else{
			if(mAdsPlayedTime >= ParamDefaults.Threshold_Time_for_Ads_In_Music){
				mAdsPlayedTime = 0;
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music, 1000);
			}
			else{
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music - mAdsPlayedTime, 1000);
			}
		}
		adsCountDownTimer.start();
	}

	/**
	 * Ticks every 1000 ms while playback runs, counting played time and recording the position,
	 * and starts an advert when the time runs out.
	 */
	public class AdsCountDownTimer extends CountDownTimer {

		public AdsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Stores the position before the advert so that playback can seek back to it
			// afterwards.
			if (getCurrentPosition() != 0) {
				length = getCurrentPosition();
			}
			// Request code 101 makes onActivityResult call play when the advert returns.
			playAdvertisementVideo(101);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try{
				// Adds the 1000 ms tick interval, so mAdsPlayedTime grows in whole seconds of wall
				// time while the timer runs.
				mAdsPlayedTime = mAdsPlayedTime + 1000;
				if (player != null) {
					length = getCurrentPosition();
				}	
			}catch(Exception e){
				this.cancel();
				e.printStackTrace();
			}

		}
	}
	/**
	 * Static handler that runs timer and pause commands against the shared static player and
	 * timer. It keeps its own copy of catalogueType and adsPlayedTime, taken when it was created.
	 * Changes to the activity's mAdsPlayedTime after that time do not reach it.
	 */
	public static class AudioPlayerTaskHandler extends Handler{
		public static final int STOP_TIMER = 1;
		public static final int START_TIMER = 2;
		public static final int PAUSE = 3;

		AudioPlayerActivity mActivity;
		int catalogueType;
		long adsPlayedTime;

		public AudioPlayerTaskHandler(AudioPlayerActivity aActivity,int aCatalogueType,long aAdsPlayedTime){
			this.mActivity = aActivity;
			this.catalogueType = aCatalogueType;
			this.adsPlayedTime = aAdsPlayedTime;
		}

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case STOP_TIMER:
				// Stopping clears the reference, so START_TIMER or startTimer can create a new
				// timer later.
				if(adsCountDownTimer != null){
					adsCountDownTimer.cancel();
					adsCountDownTimer = null;
				}
				break;

			case START_TIMER:
				// Uses the same threshold rule as startTimer, but with the handler's own
				// adsPlayedTime.
				if(adsCountDownTimer == null){					
					if(catalogueType == 0){
						if(adsPlayedTime >= ParamDefaults.Threshold_Time_for_Ads_In_Movies){
							adsPlayedTime = 0;
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies, 1000);
						}
						else{
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies - adsPlayedTime, 1000);
						}
					}
					else{
						if(adsPlayedTime >= ParamDefaults.Threshold_Time_for_Ads_In_Music){
							adsPlayedTime = 0;
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music, 1000);
						}
						else{
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music - adsPlayedTime, 1000);
						}
					}
					adsCountDownTimer.start();
				}
				break;
			case PAUSE:
				try {
					// Repeats the pause() logic against the static fields, then releases the
					// player and stops the timer, as doPauseResume does for a manual pause.
					if (player != null && player.isPlaying() && !isPaused) {
						player.pause();
						isPaused = true;
						isResumeNeeded = true;
					}
				} catch (Exception e) {
					isPaused = true;
				}

				try{
					player.release();
				}catch(Exception e){
					e.printStackTrace();
				}

				if (adsCountDownTimer != null) {
					adsCountDownTimer.cancel();
					adsCountDownTimer = null;
				}
				break;
			}

		}		
	}

}
