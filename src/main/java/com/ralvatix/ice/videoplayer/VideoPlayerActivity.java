/*
 * Plays a long media file that is stored as numbered block files of blockDuration milliseconds
 * each, and downloads the blocks in the background while earlier ones play. Two MediaPlayer
 * instances take turns: while one plays block n, the other is prepared with block n+1. Each
 * completion listener switches to the other player and reloads the finished one with the next
 * block. Downloads are requested one block at a time through FileDownloadIntentService, with
 * per-block downloaded and in-progress flags, and VideoPlayerTaskHandler hands newly arrived
 * blocks to whichever player has none. The MediaController sees one continuous timeline built from
 * the block index and the offset inside the block, and a countdown launches an advertisement
 * activity before playback resumes.
 */
package com.ralvatix.ice.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.DfoeCustomDialog;
import com.ralvatix.ice.utilities.ParamDefaults;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own surface callback, prepare listener and MediaController control, so the
 * on-screen controller reads position and duration from the methods below rather than from a
 * single MediaPlayer.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback, OnPreparedListener,
		MediaController.MediaPlayerControl{
	
	public final static int BUFFER_BLOCK_SIZE = 1;
	public final static int WINDOW_SIZE = 1;
	public final static int ACCELERATED_REQUEST_PRIORITY = 1;
	public final static int BASIC_REQUEST_PRIORITY = 2;
	/**
	 * Index of the block now playing. playUpdated sets it to -1 so the first prepared callback
	 * makes it 0, completion listeners advance it, and seekTo overwrites it with the target block.
	 */
	private int playing = 0;
	/**
	 * Index of the next block to hand to a player. getUriToPlay advances it only when it returns a
	 * playable URI, so it runs ahead of playing by the number of blocks already loaded into
	 * players.
	 */
	private int toBePlayedItem = 0; 
	
	/**
	 * Per-block flags, both sized totalNoSplits and indexed by block number. The first marks
	 * blocks whose file is on disk; the second marks blocks whose download has been requested but
	 * not yet answered.
	 */
	boolean[] arrDownloadedOrNot;
	boolean[] arrDownloadInProgress;
	
	/**
	 * Static, so the nested handler and later instances share it; onCreate sets it from the
	 * duration extra.
	 */
	static int totalNoSplits;
	private static String folderName;
	static int splittedPacketNo;
	private String folderPathContainsVideoFiles;
	
	private static String videoFileName;

	
	private static int mCatalogueType;
	private Context context;
	private static String mServerIPaddress;
	private SendMessageThread mFileSeverThread = null;
	
	boolean isPlaying =false; 
	static boolean isPaused;
	boolean isManuallyPaused = false;
	static boolean isResumeNeeded;
	boolean isFinish = false;
	boolean isDialogShowing = false;
	boolean isResetCalled = false;
	boolean isOrientationChanged = false;
	
	long totalDuration=0;
	/**
	 * Length of each block in milliseconds. The block index, the offset, the split count and the
	 * controller's position are all computed on the basis that every block file holds exactly this
	 * much.
	 */
	int blockDuration=30000;
	/**
	 * Offset into the target block that the next player to start seeks to once it is running; each
	 * code path that applies it sets it back to 0.
	 */
	int seekPositionWithInBlock = 0;
	
	private static String mImagepath;
	/**
	 * Milliseconds counted by the ads timer since the last advertisement, kept across pauses so
	 * the next countdown runs only for the remainder.
	 */
	static long mAdsPlayedTime;
	private MediaController controller;
	SurfaceHolder videoHolder;
	SurfaceView videoSurface;
	/**
	 * Player whose position and state the controller reports. It is player1, player2, or null
	 * between a seek and the next prepare.
	 */
	MediaPlayer currentPlayer;
	MediaPlayer player1;
	MediaPlayer player2;
	Handler handler=new Handler();
	/**
	 * Non-null once the matching player has been given a block; null means that player is waiting
	 * for a download, which DOWNLOAD_COMPLETED checks.
	 */
	Uri player1Uri=null;
	Uri player2Uri=null;
	Dialog replayDialog;
	Dialog downloadProgress;
	
	private String filepath;
	private static String duration;
	private String TAG=getClass().getSimpleName();
	/**
	 * Keys for onSaveInstanceState; onRestoreInstanceState reads back only the length key.
	 */
	private String VALUE_OF_ISPLAYING = "isPlaying";
	private String VALUE_OF_ISPAUSED  = "isPaused";
	private String VALUE_OF_ISMANUALLYPAUSED  = "isManuallyPaused";
	private String VALUE_OF_ISRESUMED  = "isResumeNeeded";
	private String VALUE_OF_ISFINISH  = "isFinish";
	private String VALUE_OF_LENGTH  = "length";
	private String VALUE_OF_FILEPATH  = "filepath";
	private String VALUE_OF_DURATION  = "duration";
	private String VALUE_OF_ADS_PLAYED_TIME = "adsPlayedTime";
	
	/**
	 * Static countdown to the next advertisement. It is null whenever no countdown runs, which
	 * startTimer and START_TIMER test before creating a new one.
	 */
	static CountDownTimer adsCountDownTimer;
	/**
	 * Last known position on the controller's timeline, refreshed on each timer tick.
	 */
	static int length;

	ImageButton cancel_download_dialog;
	ImageButton pauseButton;
	ImageButton pausePlayButton; 
	
	
	/**
	 * Public and static so code outside this activity can post download results to it; onStop and
	 * onBackPressed set it to null.
	 */
	public static VideoPlayerTaskHandler mVideoPlayerTaskHandler;
	
	/**
	 * Requests exactly one block: the first one at or after playing that is neither downloaded nor
	 * requested. Blocks within one of playback get BASIC_REQUEST_PRIORITY and later ones
	 * ACCELERATED_REQUEST_PRIORITY. For example, with playing 3 and blocks 3 and 4 on disk, block
	 * 5 is requested with the accelerated value because 5 is more than 3+1. Further blocks follow
	 * as each DOWNLOAD_COMPLETED calls this again.
	 */
	private void downloadNextBlocks() {
		// The lock is held while a block is chosen and flagged in progress, so concurrent callers
		// of this method do not pick the same block.
		synchronized (VideoPlayerActivity.this) {
			// playUpdated sets playing to -1 before the first block is prepared, so a negative
			// value is raised to 0 here and the arrays are never indexed at -1.
			if(playing < 0){
				playing = 0;
			}
			for (int i = playing; i < totalNoSplits; i++) {
				if (!arrDownloadedOrNot[i] && !arrDownloadInProgress[i]) {
						if(i<=playing+1){
							whichSplitFileNeedToDownload(context, i, BASIC_REQUEST_PRIORITY);
						}else{
							whichSplitFileNeedToDownload(context, i, ACCELERATED_REQUEST_PRIORITY);
						}
					break;
				}
			}
		}
	}
	
	/**
	 * Builds the full-screen download-progress dialog, reads the extras, sizes the block arrays,
	 * marks blocks already on disk and requests the first missing one; playback itself waits for
	 * surfaceCreated.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		downloadProgress = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		downloadProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadProgress.setContentView(R.layout.dialog_download_progress);
		
		cancel_download_dialog = (ImageButton)downloadProgress.findViewById(R.id.cancel_download_dialog);
		downloadProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The back key cannot dismiss it. Only the cancel button below, onResume, seekTo, the
		// completion listeners and DOWNLOAD_COMPLETED hide it.
		downloadProgress.setCancelable(false);
		cancel_download_dialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downloadProgress!=null && downloadProgress.isShowing()){
					downloadProgress.dismiss();
				}
			}
		});
		context = this;
		isResetCalled = false;
		controller = new MediaController(this);
		// Clears the static flags, position and ads countdown left by any earlier instance before
		// this instance's state is set up.
		resetAll();
		videoSurface = (SurfaceView) findViewById(R.id.videoSurface);
		videoHolder = videoSurface.getHolder();
		videoHolder.addCallback(this);
		
		// Created on the main thread, so its messages run there alongside the player callbacks.
		mVideoPlayerTaskHandler = new VideoPlayerTaskHandler(this,mCatalogueType,mAdsPlayedTime);
				
		Bundle bundle = getIntent().getExtras();
		filepath = bundle.getString("filepath","");
		duration = bundle.getString("duration", "");
		// The split count sizes both flag arrays, so it must be computed before any method that
		// indexes them.
		totalNoSplits = getTheNoOfSplits(duration);
		arrDownloadedOrNot= new boolean[totalNoSplits];
		arrDownloadInProgress=new boolean[totalNoSplits];
		// Block 0 is taken as present when the activity opens, though getUriToPlay still checks
		// that its file exists. A duration that yields no blocks shows a message and finishes the
		// activity.
		if(totalNoSplits>0){
			arrDownloadedOrNot[0] = true;
			arrDownloadInProgress[0]=false;
		}else{
			Toast.makeText(VideoPlayerActivity.this, "Sorry, this file is not hosted at server!", Toast.LENGTH_SHORT).show();
			finish();
		}
		totalDuration = getTheIntDuration(duration);
		mImagepath = bundle.getString("imagepath","");
		mCatalogueType=bundle.getInt("catalogueType", -1);
		bundle.getInt("prefixToDownload", 0);
		folderPathContainsVideoFiles = bundle.getString("folderPathContainsVideoFiles", "");
		folderName = bundle.getString("folderName", "");
		videoFileName = bundle.getString("videoFileName", "");
		mServerIPaddress = bundle.getString("ipaddress");
		
		// Marks every block whose file already exists in the content folder as downloaded, so the
		// request below skips it. It writes into arrDownloadedOrNot and therefore has to follow
		// the array allocation.
		getWhichPrefixToDownloadFromFileSystem(new File(ParamDefaults.CONTENTDIRECOTY+folderName),0);
		
		downloadNextBlocks();
		
		// For audio files the surface shows a still image: the named file from the image subfolder
		// of the content directory, or a default drawable when no image path was passed.
		if (filepath.endsWith(".mp3")) {
			if(mImagepath.equalsIgnoreCase("")){
				videoSurface.setBackgroundResource(R.drawable.music_default);
			}else{
				Drawable d = Drawable.createFromPath(ParamDefaults.CONTENTDIRECOTY+"image/"+mImagepath);
				videoSurface.setBackground(d);
			}
		}
		if (MainActivity.jsonAdsArray != null) {
			MainActivity.jsonAdsArray.length();
		}
	}
	
	/**
	 * Builds an "@"-separated request naming the catalogue, the block file
	 * "<index>_<videoFileName>" inside folderName, the image path, the duration and the priority.
	 * It then starts FileDownloadIntentService with the block number and the result receiver.
	 * Nothing is sent when the folder name is null or empty, or when the index is past the last
	 * block.
	 */
	private void whichSplitFileNeedToDownload(Context context2,int index,int priority) {
		if(folderName==null)
			return;
		if(folderName.length()<=0)
			return;
		if(totalNoSplits<=index)
			return;
		// The block is flagged before the service starts so downloadNextBlocks does not pick it
		// again while the request is pending; DOWNLOAD_COMPLETED or DOWNLOAD_FAILED clears the
		// flag.
		arrDownloadInProgress[index]=true;
		String outMessage = "getfile@"+ParamDefaults.catelogList[mCatalogueType]+"@"+folderName+"/"+index+"_"+videoFileName
				+"@"+mImagepath+"@"+duration+"@"+priority;
		Intent msgIntent = new Intent(VideoPlayerActivity.this, FileDownloadIntentService.class);
		msgIntent.putExtra("splitFileNo", index);
		msgIntent.putExtra("serverIp", mServerIPaddress);
		msgIntent.putExtra("message", outMessage);
		msgIntent.putExtra("catalogueType", mCatalogueType);
		msgIntent.putExtra("fileSendOrNot", true);
		msgIntent.putExtra("openVideoPlayerOrNot", true);
		msgIntent.putExtra("resultReceiver", resultReceiver);
		startService(msgIntent);
		
	}

	/**
	 * Creates the folder if needed, then marks as downloaded each file whose name begins with a
	 * number before "_". Names that do not parse, or numbers outside the array, are caught and
	 * skipped, and directories leave a 0 in their slot. The numbers are sorted, and the result is
	 * the first index from prefixStartedFrom whose sorted entry differs, or else the file count.
	 * For example, files 0_a, 1_a and 3_a sort to [0,1,3], so the result is 2.
	 */
	private int getWhichPrefixToDownloadFromFileSystem(File folder,final int prefixStartedFrom) {
		int totalFiles = 0;
		if(!folder.exists())
			folder.mkdir();
		if(folder.exists()){
			File[] files = folder.listFiles();
			if(files!=null && files.length>0){
				totalFiles = files.length;
				int i = 0;
				int[] arrSortVideos = new int[files.length];
				for(File f : files){
					if(f.isFile()){
						String str[] = f.getName().split("_");
						try {
							arrSortVideos[i] = Integer.parseInt(str[0]);
							arrDownloadedOrNot[Integer.parseInt(str[0])] = true;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					i++;
				}
				Arrays.sort(arrSortVideos);
				for(int from=prefixStartedFrom;from<totalNoSplits;from++){
					if( from<arrSortVideos.length && from!=arrSortVideos[from])
						return from;
				}
			}
		}
		return totalFiles;
	}

	/**
	 * The static handler is cleared and the activity finishes whenever it stops being visible, so
	 * opening the player again creates a new instance.
	 */
	@Override
	protected void onStop() {
		mVideoPlayerTaskHandler = null;
		super.onStop();
		finish();
	}
	
	/**
	 * Releases both players, hides the download dialog and interrupts the file thread before
	 * finishing; onDestroy then stops the download service.
	 */
	@Override
	public void onBackPressed() {
		if(player1!=null){
			player1.release();
			player1=null;
		}
		if(player2!=null){
			player2.release();
			player2=null;
		}
		if(downloadProgress!=null && downloadProgress.isShowing()){
			downloadProgress.dismiss();
		}
		if(mFileSeverThread!=null && mFileSeverThread.isAlive()){
			mFileSeverThread.interrupt();
		}
		mVideoPlayerTaskHandler = null;
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Clears the service's queue first, then flags the stop as manual before stopping the service.
	 */
	private void stopIntentService(){
		clearPendingIntents();
		
		Intent intent = new Intent(this, FileDownloadIntentService.class);
		isServiceManuallyStopped = true;
		stopService(intent);
	}
	
	private boolean isServiceManuallyStopped = false;
	/**
	 * Stops pending transfers. It sets the shared stop flag on SendMessageThread, replaces the
	 * in-progress flags with a fresh all-false array so every block not on disk can be requested
	 * again, and sends the clear action to the download service. Downloaded flags are kept.
	 */
	private void clearPendingIntents(){
		SendMessageThread.isStopped = true;
		arrDownloadInProgress = null;
		arrDownloadInProgress = new boolean[totalNoSplits];
		Intent intent = new Intent(this, FileDownloadIntentService.class);
		intent.setAction("com.ralvatix.ice.action.clear_pending_intents");
		startService(intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Pauses the player and cancels the ads countdown. The time already counted stays in
	 * mAdsPlayedTime, so the next startTimer counts only the remainder.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		pause();
		if(adsCountDownTimer!=null){
			adsCountDownTimer.cancel();
			adsCountDownTimer = null;
		}
		isOrientationChanged = false;
	}

	/**
	 * Hides a download dialog left showing; playAdvertisementVideo also calls this directly when
	 * there is no advertisement to show.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(downloadProgress!=null && downloadProgress.isShowing()){
			downloadProgress.dismiss();
		}
	}

	/**
	 * NewApi is suppressed for isDestroyed, which needs API 17. The dialog appears centred and
	 * cannot be cancelled after the last block. Close finishes the activity; replay seeks to the
	 * start and resumes block requests.
	 */
	@SuppressLint("NewApi")
	private void showReplayOrCloseDialog(){
		replayDialog=new DfoeCustomDialog(VideoPlayerActivity.this);
		replayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		replayDialog.setContentView(R.layout.replay_layout);
	
		replayDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams params = replayDialog.getWindow().getAttributes();
		params.gravity= Gravity.CENTER;
		replayDialog.getWindow().setAttributes(params);
		replayDialog.setCancelable(false);
		replayDialog.setCanceledOnTouchOutside(false);
		ImageButton close=(ImageButton)replayDialog.findViewById(R.id.imageButton_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replayDialog!=null && replayDialog.isShowing()){
					replayDialog.dismiss();
				}
				isDialogShowing = false;
				finish();
			}
		});
		ImageButton replay=(ImageButton)replayDialog.findViewById(R.id.imageButton_replay);
		replay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(replayDialog!=null && replayDialog.isShowing()){
					replayDialog.dismiss();
				}
				isDialogShowing = false;
				// Position 0 maps to block 0 at offset 0. Because playing is past the last block
				// at this point, this takes the reload path in seekTo.
				seekTo(0);
				downloadNextBlocks();
			}
		});
		// The dialog is shown only while the activity is alive, since a completion can arrive
		// during teardown.
		if(!isFinishing() && !isDestroyed()){
			replayDialog.show();
			isDialogShowing = true;
		}
	}
	/**
	 * Resets the play and pause flags, the saved position and the ads time, and cancels any
	 * countdown. Players are released only while playing; a paused or merely prepared player is
	 * left as it is.
	 */
	private void resetAll(){
		isResetCalled = true;
		isPlaying=false;
		length = 0;
		isPaused = false;
		isManuallyPaused = false;
		isResumeNeeded = false;
		isFinish = false;
		isOrientationChanged = false;
		mAdsPlayedTime = 0;
		if(adsCountDownTimer!=null){
			adsCountDownTimer.cancel();
			adsCountDownTimer = null;
		}
		try {
			if(player1!=null && player1.isPlaying()){
				player1.release();
				player1 = null;
			}
			if(player2!=null && player2.isPlaying()){
				player2.release();
				player2 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the next advertisement from MainActivity.jsonAdsArray in rotation. ad_Number is
	 * wrapped to 0 when out of range, the ad is recorded in the tracking table, and an image or
	 * video ad activity is started for a result with reqCode. With no ads the method calls
	 * onResume and returns, so playback carries on.
	 */
	private void playAdvertisementVideo(int reqCode){
		try {
			if(MainActivity.jsonAdsArray==null || MainActivity.jsonAdsArray.length()==0){
				onResume();
				return;
			}
			if(MainActivity.ad_Number>=MainActivity.jsonAdsArray.length())
				MainActivity.ad_Number=0;
			JSONObject jsonobj = (JSONObject)MainActivity.jsonAdsArray.get(MainActivity.ad_Number);
			
			String adName = jsonobj.getString("ad_name");
			MainActivity.mMasterDB.update_Ad_tracking_Table(jsonobj.getString("ad_id"), adName);	//ad_tracking db update logic
			// The text after the last dot picks the viewer: "promo.jpg" gives "jpg" and the image
			// activity. A name without a dot yields the whole name and goes to the video activity.
			String formateType = adName.substring(adName.lastIndexOf(".")+1);
			Intent intent= null;
			if(formateType.equalsIgnoreCase("png") || 
					formateType.equalsIgnoreCase("jpeg") || formateType.equalsIgnoreCase("jpg")){
				intent = new Intent(VideoPlayerActivity.this,AdImageViewerActivity.class);
			}else{
				intent = new Intent(VideoPlayerActivity.this,AdVideoPlayerActivity.class);
			}
			intent.putExtra("filepath", jsonobj.getString("ad_name"));
			// Advanced after use and wrapped at the end, so with three ads the order is 0, 1, 2,
			// 0.
			MainActivity.ad_Number++;
			if(MainActivity.ad_Number==MainActivity.jsonAdsArray.length()){
				MainActivity.ad_Number=0;
			}
			startActivityForResult(intent, reqCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Request code 101 comes from the ads countdown: the current player is restarted, and play()
	 * ends in startTimer, which arms a new countdown once onPause has cleared the old one while
	 * the ad was showing. Code 102 only clears isResumeNeeded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case 101:
		{
			start();
			play();
		}
		break;
		case 102:
		{
			isResumeNeeded=false;
			break;
		}
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * Needs a non-empty filepath. It sets that path as the current player's data source when a
	 * current player exists, then starts the ads countdown. Errors from setDataSource are only
	 * logged and the timer still starts. An empty path clears the playback flags and shows a
	 * message instead.
	 */
	private void play()	{
		
		if(isPlaying){
			return;
		}
		
		if (!filepath.equalsIgnoreCase("")) 
		{
			Uri uri = Uri.parse(filepath);
			try
			{
				if(currentPlayer!=null){
					
					currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					currentPlayer.setDataSource(this, uri);
					
					currentPlayer.setOnPreparedListener(this);
					isResetCalled = false;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			startTimer();
		}
		else
		{
			isPlaying=false;
			isPaused=false;
			isManuallyPaused=false;
			isResumeNeeded=false;
			isResetCalled = true;
			Toast.makeText(this, "file not exists", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops the download service after clearing its queue, resets the shared state and drops the
	 * result receiver before the superclass call.
	 */
	@Override
	protected void onDestroy() {
		stopIntentService();
		resetAll();
		resultReceiver = null;
		super.onDestroy();
	}

	
	/**
	 * Saves the playback flags, position, path, duration, image path and catalogue type under the
	 * keys above.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG,"onSaveInstanceState");
		
		outState.putLong(VALUE_OF_ADS_PLAYED_TIME, mAdsPlayedTime);
		outState.putBoolean(VALUE_OF_ISPLAYING, isPlaying);
		outState.putBoolean(VALUE_OF_ISPAUSED, isPaused);
		outState.putBoolean(VALUE_OF_ISMANUALLYPAUSED, isManuallyPaused);
	    
		outState.putBoolean(VALUE_OF_ISRESUMED, isResumeNeeded);
	    outState.putBoolean(VALUE_OF_ISFINISH, isFinish);
		outState.putInt(VALUE_OF_LENGTH, length);
		
		outState.putString(VALUE_OF_FILEPATH, filepath);
		outState.putString(VALUE_OF_DURATION, duration);
		outState.putString("imagepath", mImagepath);
		outState.putInt("catalogueType", mCatalogueType);
	}

	/**
	 * Only the position is restored; it goes into the static length before the superclass restores
	 * view state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		length = savedInstanceState.getInt(VALUE_OF_LENGTH);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Any touch shows the controller; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		controller.show();
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/**
	 * Playback starts only once the surface exists, because each prepared callback attaches its
	 * player to videoHolder. The controller is bound and anchored first so those callbacks can
	 * show it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		controller.setMediaPlayer(VideoPlayerActivity.this);
		controller.setAnchorView(videoSurface);
		playUpdated();
		startTimer();
	}

	
	/**
	 * Both players are released along with the surface. The fields keep the released objects until
	 * playUpdated or playFromSeekPosition replaces them.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if(player1!=null){
		player1.release();
		}
		if(player2!=null){
			player2.release();
		}
	}

	/**
	 * Prepared callback for a player whose source play() set: it advances the block index,
	 * attaches the surface, starts playback, makes this player current and shows the controller
	 * through the handler.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		playing++;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setDisplay(videoHolder);
		mp.start();
		currentPlayer = mp;
		 handler.post(new Runnable() {
			@Override
			public void run() {
				controller.setEnabled(true);
				controller.show();
			}
		});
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
	/**
	 * Neither an audio session nor buffering progress is reported; both methods return 0.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}
	@Override
	public int getBufferPercentage() {
		return 0;
	}
	/**
	 * Position on the whole-file timeline: the playing block times blockDuration, plus the current
	 * player's position clamped to 0..blockDuration. With playing 2 and the player at 12000 ms the
	 * result is 72000. A failed read counts as 0, and reaching totalDuration seeks to the start
	 * and reports 0.
	 */
	@Override
	public int getCurrentPosition() {
		int seekTime = playing * blockDuration;
		int currentTime = 0;
		try {
			currentTime = currentPlayer.getCurrentPosition();
			if(currentTime > blockDuration){
				currentTime =blockDuration;
			}else if(currentTime < 0){
				currentTime = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		seekTime = seekTime + currentTime;
		if(seekTime>=totalDuration){
			seekTo(0);
			seekTime = 0;
		}
		return seekTime;
	}
	/**
	 * Total length in milliseconds from the duration extra, narrowed to int.
	 */
	@Override
	public int getDuration() {
		return (int)totalDuration;
	}
	/**
	 * Asks the current player; a null or released player reports false. The local variable hides
	 * the field of the same name.
	 */
	@Override
	public boolean isPlaying() {
		
		boolean isPlaying = false;
		try {
			isPlaying = currentPlayer.isPlaying();
		} catch (Exception e) {
			isPlaying = false;
		}
		return isPlaying;
	}
	/**
	 * A null current player, or one in the wrong state, only logs.
	 */
	@Override
	public void pause() {
		
		try {
			currentPlayer.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 /**
	  * Maps a timeline position to a block and an offset: 75000 ms gives block 2, offset 15000.
	  * Inside the playing block, the current player seeks directly. Otherwise playback restarts at
	  * the target block, and the download queue is handled by that block's state. A downloaded
	  * block clears and refills the queue from there; a requested block keeps the dialog up while
	  * it arrives; a block in neither state shows the dialog and clears the queue so
	  * downloadNextBlocks requests it first. Past the last block, the replay dialog appears
	  * instead.
	  */
	 @Override
	public void seekTo(int seekTime) {
		int whichVideoNeedToPlay = seekTime / blockDuration;
		seekPositionWithInBlock = seekTime % blockDuration;
		Log.e("VideoPlayerAct_Seek_to", ""+whichVideoNeedToPlay);
		try {
		if(playing == whichVideoNeedToPlay){
			currentPlayer.seekTo(seekPositionWithInBlock);
			seekPositionWithInBlock = 0;
		}else{
			player1Uri=null;
			player2Uri=null;
			toBePlayedItem = whichVideoNeedToPlay;
			// Both indices jump to the target, so getUriToPlay and downloadNextBlocks start from
			// there.
			playing = whichVideoNeedToPlay;
			if(toBePlayedItem<totalNoSplits){
				if(arrDownloadedOrNot[toBePlayedItem]){
					if(downloadProgress!=null && downloadProgress.isShowing()){
						downloadProgress.dismiss();
					}
					clearPendingIntents();
					downloadNextBlocks();
				}else if(arrDownloadInProgress[toBePlayedItem]){
						if(downloadProgress!=null && !downloadProgress.isShowing()){
							downloadProgress.show();
						}
				}else{
					if(downloadProgress!=null && !downloadProgress.isShowing()){
						downloadProgress.show();
					}
					clearPendingIntents();
					downloadNextBlocks();
				}
				// Rebuilds both players from toBePlayedItem; the new player1 applies
				// seekPositionWithInBlock once prepared.
				playFromSeekPosition();
			}else{
				showReplayOrCloseDialog();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 @Override
	public void start() {
		try {
			if(currentPlayer!=null){
				currentPlayer.start();	
			}
		 } catch (IllegalStateException e) {
			e.printStackTrace();
		 } catch (Exception e) {
			e.printStackTrace();
		 }
	}
	 
	 /**
	  * Starts playback from block 0 after releasing any old players: block 0 goes into player1 and
	  * block 1 into player2. player1 starts itself once prepared and increments playing, which
	  * begins at -1 here. player2 only prepares and waits for player1's completion listener to
	  * start it. A block not yet on disk leaves that player's URI null for DOWNLOAD_COMPLETED to
	  * fill.
	  */
	 void playUpdated(){
		 toBePlayedItem=0;
		 playing = -1;
		 if(player1!=null){
		 player1.release();
		 }
		 if(player2!=null){
		 player2.release();
		 }
		 seekPositionWithInBlock = 0;
		 
		 	player1=new MediaPlayer();
			player1.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
		 		 playing++;
		 		 mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				 mp.setDisplay(videoHolder);
				 mp.start();
				 if(seekPositionWithInBlock>0){
						mp.seekTo(seekPositionWithInBlock);
						seekPositionWithInBlock = 0;
					} 
				 currentPlayer = mp;
				 handler.post(new Runnable() {
					@Override
					public void run() {
						controller.setEnabled(true);
						controller.show();
					}
				});
		}
		});
			player2=new MediaPlayer();
	        player1.setScreenOnWhilePlaying(true);
	        player2.setScreenOnWhilePlaying(true);
			
			player2.setOnPreparedListener(player2OnPreparedListener);
			try {
			// Each call takes one block, so player1 gets toBePlayedItem and player2 the block
			// after it.
			player1Uri=getUriToPlay();
			if(player1Uri!=null){
				player1.setDataSource(getApplicationContext(),player1Uri);
				player1.setOnCompletionListener(player1OnCompletionListener);
				player1.prepareAsync();
			}
			player2Uri=getUriToPlay();
			if(player2Uri!=null){
				player2.setOnCompletionListener(player2OnCompletionListener);
				player2.setDataSource(getApplicationContext(), player2Uri);
				player2.prepareAsync();
			}
			
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// The block that could not be opened is the last one taken. It counts as not
				// downloaded, so it is fetched again and the retry below does not take it.
				arrDownloadedOrNot[toBePlayedItem-1] = false;
				if(player1Uri!=null){
					toBePlayedItem--;
				}
				if(player2Uri!=null){
					toBePlayedItem--;
				}
				playUpdated();
			}
		}
	 
	 /**
	  * Replaces both players with fresh ones loaded from toBePlayedItem onward. seekTo calls it,
	  * and so does DOWNLOAD_COMPLETED when both players were waiting. Both player fields must be
	  * non-null on entry, because they are released without a check. Its prepared callback leaves
	  * playing alone, since the caller has already set it.
	  */
	 void playFromSeekPosition(){
		 player1.release();
		 player2.release();
		 player1 = null;
		 player2 = null;
		 currentPlayer = null;
			player1 = new MediaPlayer();
			player1.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
		  		 mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				 mp.setDisplay(videoHolder);
				 mp.start();
				 if(seekPositionWithInBlock>0){
						mp.seekTo(seekPositionWithInBlock);
						seekPositionWithInBlock = 0;
				 }
				 currentPlayer = mp;
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "IllegalArgumentException onPrepared");
				} catch (Exception e) {
					Log.e(TAG, "Exception onPrepared");
				}
		}
		});
		
		player2 = new MediaPlayer();
		player1.setScreenOnWhilePlaying(true);
		player2.setScreenOnWhilePlaying(true);
		player2.setOnPreparedListener(player2OnPreparedListener);
		try {
			player1Uri=getUriToPlay();
		if(player1Uri!=null){
			player1.setOnCompletionListener(player1OnCompletionListener);
			player1.setDataSource(getApplicationContext(),player1Uri);
			player1.prepareAsync();
			}
			player2Uri=getUriToPlay();
		if(player2Uri!=null){
			player2.setOnCompletionListener(player2OnCompletionListener);
			player2.setDataSource(getApplicationContext(), player2Uri);
			player2.prepareAsync();
		}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("playFromSeekPosition", "Exception");
			e.printStackTrace();
			// If a file cannot be opened, playback goes back one block. currentPlayer was just set
			// to null, so the position read here is playing times blockDuration; from block 4 that
			// seeks to 90000 ms, which is block 3 at offset 0.
			seekTo(getCurrentPosition()-blockDuration);
		}
	}
		
	 /**
	  * Prepare listener for a reloaded player1. It only sets the stream type, and player2's
	  * completion listener starts the player later. It acts on the player1 field rather than on
	  * mp.
	  */
	 MediaPlayer.OnPreparedListener player1OnPreparedListener=new MediaPlayer.OnPreparedListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				player1.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};
	 /**
	  * Prepare listener for a reloaded player2: it sets the stream type only, and player1's
	  * completion listener starts the player.
	  */
	 MediaPlayer.OnPreparedListener player2OnPreparedListener=new MediaPlayer.OnPreparedListener() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onPrepared(MediaPlayer mp) {
			try {
				player2.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	};
	/**
	 * When player1's block ends, playing advances, and past the last block the replay dialog
	 * appears. Otherwise player2 becomes current and starts if it holds a block, applying any
	 * pending seek offset; if it holds none, the progress dialog stays up until the block arrives.
	 * player1 is then released and rebuilt with the next block, so the two players keep
	 * leapfrogging.
	 */
	MediaPlayer.OnCompletionListener player1OnCompletionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playing++;
			if(playing>=totalNoSplits){
				showReplayOrCloseDialog();
			}else{
			try {
				
				currentPlayer = player2;
				player1.setDisplay(null);
			if(player2Uri!=null){
				if(downloadProgress!=null && downloadProgress.isShowing()){
					downloadProgress.dismiss();
				}
				player2.setDisplay(videoHolder);
				player2.start();
				if(seekPositionWithInBlock>0){
					currentPlayer.seekTo(seekPositionWithInBlock);
					seekPositionWithInBlock = 0;
				}
			}else{
				if(downloadProgress!=null && !downloadProgress.isShowing()){
					downloadProgress.show();
				}
			}
				player1.release();
				player1=new MediaPlayer();
				player1.setScreenOnWhilePlaying(true);
				
				player1.setOnPreparedListener(player1OnPreparedListener);
				
				player1Uri=getUriToPlay();
				if(player1Uri!=null){
				player1.setOnCompletionListener(player1OnCompletionListener);
				player1.setDataSource(getApplicationContext(),player1Uri);
				player1.prepareAsync();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	};
	/**
	 * Mirror of player1's listener: player1 takes over, and player2 is released and rebuilt with
	 * the next block.
	 */
	MediaPlayer.OnCompletionListener player2OnCompletionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playing++;
			if(playing>=totalNoSplits){
				showReplayOrCloseDialog();
			}else{
			
			try {
				currentPlayer = player1;
				player2.setDisplay(null);
			if(player1Uri!=null){
				if(downloadProgress!=null && downloadProgress.isShowing()){
					downloadProgress.dismiss();
				}
				player1.setDisplay(videoHolder);
				player1.start();
				if(seekPositionWithInBlock>0){
					currentPlayer.seekTo(seekPositionWithInBlock);
					seekPositionWithInBlock = 0;
				}
			}else{
				if(downloadProgress!=null && !downloadProgress.isShowing()){
					downloadProgress.show();
				}
			}
				player2.release();
				player2=new MediaPlayer();
				player2.setScreenOnWhilePlaying(true);
				player2.setOnPreparedListener(player2OnPreparedListener);
				
				player2Uri=getUriToPlay();
				if(player2Uri!=null){
					player2.setOnCompletionListener(player2OnCompletionListener);
					player2.setDataSource(getApplicationContext(),player2Uri);
				player2.prepareAsync();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	};
	/**
	 * Returns the file URI for toBePlayedItem and advances the index, but only when the file
	 * exists and the block is flagged downloaded. Otherwise it clears the flag, so
	 * downloadNextBlocks will request the block, and returns null without advancing. Past the last
	 * block it returns null. It synchronizes on the activity, the same lock downloadNextBlocks
	 * uses.
	 */
	private synchronized Uri getUriToPlay(){
		Uri uri=null;
		if(toBePlayedItem<totalNoSplits){
				String path = folderPathContainsVideoFiles + "/" + toBePlayedItem + "_"
								+ videoFileName;
				if((new File(path)).exists() && arrDownloadedOrNot[toBePlayedItem]){
					uri = Uri.parse(path);
					 toBePlayedItem++;
					 
				}else {
					arrDownloadedOrNot[toBePlayedItem] = false;
				}
		}
		return uri;
	}

	/**
	 * Arms the ads countdown unless one already exists. Catalogue type 0 uses the movie threshold
	 * and any other type the music threshold. The countdown runs for the threshold minus the time
	 * already counted, or for the full threshold after resetting a count that reached it; with
	 * 40000 ms counted, it runs for the threshold less 40000 ms. It ticks every 1000 ms.
	 */
	private void startTimer(){
		if(adsCountDownTimer!=null){
			return;
		}
		if(mCatalogueType==0){
			if(mAdsPlayedTime>=ParamDefaults.Threshold_Time_for_Ads_In_Movies){
				mAdsPlayedTime = 0;
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies,1000);
			}else{
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies-mAdsPlayedTime,1000);
			}
		}else{
			if(mAdsPlayedTime>=ParamDefaults.Threshold_Time_for_Ads_In_Music){
				mAdsPlayedTime = 0;
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music,1000);
			}else{
				adsCountDownTimer = new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music-mAdsPlayedTime,1000);
			}
		}
		adsCountDownTimer.start();
	}
	
	/**
	 * Main-thread handler that other code reaches through mVideoPlayerTaskHandler. Download
	 * results carry the block number in arg1. As an inner class it reads and writes the activity's
	 * block flags and players directly.
	 */
	public class VideoPlayerTaskHandler extends Handler {
		
		public static final int STOP_TIMER = 1;
		public static final int START_TIMER = 2;
		public static final int PAUSE = 3;
		public static final int DOWNLOAD_COMPLETED = 4;
		public static final int DOWNLOAD_FAILED = 5;
		
		
		VideoPlayerActivity mActivity;
		int catalogueType;
		/**
		 * Copies taken when the handler was built; START_TIMER counts from these rather than from
		 * the activity's static fields.
		 */
		long adsPlayedTime;
		
		public VideoPlayerTaskHandler(VideoPlayerActivity activity,int catalogueType,long adsPlayedTime){
			this.mActivity = activity;
			this.catalogueType = catalogueType;
			this.adsPlayedTime = adsPlayedTime;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_TIMER:
			{
				if(adsCountDownTimer!=null){
					adsCountDownTimer.cancel();	
					adsCountDownTimer = null;
				}
				break;
			}
			case START_TIMER:
			{
				// Same arithmetic as startTimer, but using the handler's copied catalogue type and
				// ads time.
				if(adsCountDownTimer == null){
					if(catalogueType==0){
						if(adsPlayedTime>=ParamDefaults.Threshold_Time_for_Ads_In_Movies){	
							adsPlayedTime = 0;
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies,1000);
						}else{
							adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Movies-adsPlayedTime,1000);
						}
	    			}else{
	    				if(adsPlayedTime>=ParamDefaults.Threshold_Time_for_Ads_In_Music){
	    					adsPlayedTime = 0;
	    					adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music,1000);
	    				}else{
	    					adsCountDownTimer = mActivity.new AdsCountDownTimer(ParamDefaults.Threshold_Time_for_Ads_In_Music-adsPlayedTime,1000);
	    				}
	    			}
					adsCountDownTimer.start();
				}	
				break;
			}
			case PAUSE:
			{
				
				// Pauses once per cycle: isPaused blocks a second pause, and isResumeNeeded
				// records that playback should resume. The current player is then released in
				// every case.
				try {
					if(currentPlayer!=null && currentPlayer.isPlaying()){
							if(!isPaused){
								currentPlayer.pause();
								isPaused = true;
								isResumeNeeded = true;
							}
		     		}
				} catch (Exception e) {
					isPaused = true;
				}
				try {
					currentPlayer.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case DOWNLOAD_COMPLETED:
				// Marks the block as present and no longer requested, and hides the dialog if
				// playback was waiting on exactly this block. It then gives a block to a player
				// that has none. If neither player has one, playback had stalled and is rebuilt
				// through playFromSeekPosition. If only one lacks a block, that player is
				// recreated and prepared without starting, because the other player's completion
				// starts it. Last, the next missing block is requested.
				int partNo = msg.arg1;
				if(arrDownloadedOrNot==null){
					mActivity.finish();
					return;
				}
				// A part number beyond the array is ignored, and no further block is requested.
				if(partNo<arrDownloadedOrNot.length){
					arrDownloadedOrNot[partNo] = true;
					arrDownloadInProgress[partNo]=false;
					
					if(toBePlayedItem==partNo && downloadProgress!=null && downloadProgress.isShowing()){
						downloadProgress.dismiss();
					}
					try {
						if(player1Uri==null && player2Uri==null){
							playFromSeekPosition();
							
						}else if(player1Uri==null){
							// getUriToPlay returns a URI only if the block at toBePlayedItem is
							// now on disk, and that need not be the block that just arrived.
							player1Uri=getUriToPlay();
								if(player1Uri!=null){
									try {
										player1.release();
										player1=new MediaPlayer();
										player1.setOnPreparedListener(new OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
												mp.setScreenOnWhilePlaying(true);
											}
										});
										player1.setOnCompletionListener(player1OnCompletionListener);
										player1.setDataSource(VideoPlayerActivity.this, player1Uri);
										player1.prepareAsync();
									} catch (IllegalStateException e) {
										player1Uri=null;
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
						}else if(player2Uri==null){
							player2Uri=getUriToPlay();
							if(player2Uri!=null){
								try {
									player2.release();
									player2=new MediaPlayer();
									player2.setOnPreparedListener(new OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mp) {
											mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
											mp.setScreenOnWhilePlaying(true);
										}
									});
									player2.setOnCompletionListener(player2OnCompletionListener);
									player2.setDataSource(VideoPlayerActivity.this, player2Uri);
									player2.prepareAsync();
								} catch (IllegalStateException e) {
									player2Uri=null;
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					downloadNextBlocks();
				}
				break;
			case DOWNLOAD_FAILED:
			{
				// Clears the request flag so the block can be asked for again, then decides
				// whether to re-request it.
				int failedPartNo = msg.arg1;
				
				arrDownloadInProgress[failedPartNo] = false;
				reDownloadFailedBlock(failedPartNo);
				break;
			}
			default:
				break;
			}		
		}
	}
	
	/**
	 * Re-requests a failed block only if it is not behind playback. The playing block is requested
	 * after the queue is cleared; the next block gets basic priority and later ones accelerated.
	 * With playing 3: a failure on 3 clears the queue, 4 is basic, 6 is accelerated, and 2 is
	 * dropped.
	 */
	private void reDownloadFailedBlock(int failedPartNo){
		if(failedPartNo>=playing){
			if(failedPartNo==playing){
				clearPendingIntents();
				whichSplitFileNeedToDownload(context,failedPartNo,BASIC_REQUEST_PRIORITY);
			}else if(failedPartNo<=playing+1){
				whichSplitFileNeedToDownload(context,failedPartNo,BASIC_REQUEST_PRIORITY);
			}else{
				whichSplitFileNeedToDownload(context,failedPartNo,ACCELERATED_REQUEST_PRIORITY);
			}
		}
	}
	
	/**
	 * Returns the first block from startIndex that is neither downloaded nor requested, or
	 * totalNoSplits when none remain. With blocks 0 to 2 flagged and 3 free, startIndex 0 gives 3.
	 */
	private int findTheNextAvaiablePrefix(int startIndex){
		if(arrDownloadedOrNot!=null && arrDownloadedOrNot.length>0){
			for (int i = startIndex; i < arrDownloadedOrNot.length; i++) {
				if(!arrDownloadedOrNot[i] && !arrDownloadInProgress[i]){
					return i;
				}
			}
		}
		return totalNoSplits;
	}
	
	
	/**
	 * Countdown between advertisements; both startTimer and the task handler create it.
	 */
	public class AdsCountDownTimer extends CountDownTimer{

		public AdsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);		
		}

		@Override
		public void onFinish() {
			if(getCurrentPosition() != 0){
				length = getCurrentPosition();
			}
			playAdvertisementVideo(101);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				mAdsPlayedTime = mAdsPlayedTime + 1000;
				if(currentPlayer!=null){
					length = getCurrentPosition();
				}
			} catch (Exception e) {
				this.cancel();
				e.printStackTrace();
			}
		}	
	}	
	
	  /**
	   * Receiver passed with each download request. It is built when the activity object is
	   * constructed, from whatever mVideoPlayerTaskHandler holds before onCreate assigns it, and
	   * onReceiveResult only calls the superclass.
	   */
	  private ResultReceiver resultReceiver = new ResultReceiver(mVideoPlayerTaskHandler){

              @Override
              protected void onReceiveResult(int resultCode, Bundle resultData) {
                      super.onReceiveResult(resultCode, resultData);                  
              }
              
      };
      
	 /**
	  * Converts "m:s" or "h:m:s" to seconds and divides by blockDuration in seconds, rounding up.
	  * "1:05" is 65 s, and 65/30 is 2 with 5000 ms over, so 3 blocks; "1:00:00" is 3600 s and
	  * exactly 120 blocks. A null string, one without ':' or one with another number of parts
	  * gives 0, and a parse error keeps whatever was summed before it.
	  */
	 private int getTheNoOfSplits(String duration){
             String totalDurationInStr[];
             int totalnoofsplits=0;
             long durationInInt=0;
             if(duration!=null && duration.contains(":")){
                     totalDurationInStr = duration.split(":");
                     try {
                     if(totalDurationInStr.length==2){
                             durationInInt=(Integer.parseInt(totalDurationInStr[0])*60)+Integer.parseInt(totalDurationInStr[1]);
                     }else if(totalDurationInStr.length==3){
                             durationInInt=((Integer.parseInt(totalDurationInStr[0])*60)+Integer.parseInt(totalDurationInStr[1]))*60;
                             durationInInt=durationInInt+(Integer.parseInt(totalDurationInStr[2]));
                     }
                     } catch (Exception e) {
                     }
             }
             totalnoofsplits = (int) (durationInInt / (blockDuration/1000));
             if(((durationInInt*1000)%blockDuration)>0){
             totalnoofsplits++;
             }
             return totalnoofsplits;
     }
	  /**
	   * Same parsing, but returns milliseconds: "1:05" gives 65000. The 60L makes the hours
	   * product a long.
	   */
	  private long getTheIntDuration(String duration){
          String totalDurationInStr[];
          long durationInInt=0;
          if(duration!=null && duration.contains(":")){
                  totalDurationInStr = duration.split(":");
                  try {
                  if(totalDurationInStr.length==2){
                          durationInInt=(Integer.parseInt(totalDurationInStr[0])*60)+Integer.parseInt(totalDurationInStr[1]);
                  }else if(totalDurationInStr.length==3){
                          durationInInt=((Integer.parseInt(totalDurationInStr[0])*60)+Integer.parseInt(totalDurationInStr[1]))*60L;
                          durationInInt=durationInInt+(Integer.parseInt(totalDurationInStr[2]));
                  }
                  } catch (Exception e) {
                  }
          }
          durationInInt = durationInInt*1000;
          return durationInInt;
  }
	 /**
	  * Private preferences file named "masterprefs".
	  */
	 private SharedPreferences getMasterPrefs() {
			return getSharedPreferences("masterprefs", MODE_PRIVATE);
		}

		
}
