/*
 * Connects to a host on port 7777 or a given port and sends a text command ending in a carriage
 * return, encoded in US-ASCII. It can then receive a file in reply. When fileSendOrNot is set, the
 * constructors take the file name, image path and duration from the "@"-separated message. run
 * then reads an 8-byte length and streams the rest into the content directory. For a whole
 * download it reports progress to the ads screen and opens a player; for one split it leaves
 * reporting to VideoPlayerActivity. closeSocketConnection always runs last and uses fLength,
 * launchingVideoApp and isStopped to choose cleanup and notices.
 */
package com.ralvatix.ice.socketconnection;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ParamDefaults;
import com.ralvatix.ice.videoplayer.AudioPlayerActivity;
import com.ralvatix.ice.videoplayer.PlayAdsWhileDownloadingActivity;
import com.ralvatix.ice.videoplayer.VideoPlayerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

public class SendMessageThread extends Thread {
	private final String TAG = getClass().getSimpleName();
	Socket connection;
	private int senderPort = 7777;	
	private boolean fileSendOrNot = false;
	private String mFileName = "";
	/**
	 * Bytes still expected. It stays -1 until the length prefix is read, then drops by each chunk
	 * written, so it goes negative if more bytes arrive than announced.
	 */
	private long fLength = -1;
	String hostAddress;
	String message;
	private Context mContext;
	private String mImagePath,mDuration;
	private int mCatelogType;
	private int prefixToDownload = 0;
    private String folderPathContainsVideoFiles = "";
    private String folderName = "";
    private String videoFileName = "";
    
    private String mServerIPaddress = "";
    
    /**
     * Set by launchVideoApp. While true, closeSocketConnection skips the "Server down" notice and
     * the closing of the ads screen.
     */
    private boolean launchingVideoApp = false;
    /**
     * Static, so all instances share it. Each constructor resets it to false, which also clears a
     * stop request aimed at a thread that is still running.
     */
    public volatile static boolean isStopped = false;
    
    public SendMessageThread(Context context,String hostAddress, int port,
			String message, int catelogType, boolean fileSendOrNot) {
		super();
		mContext = context;
		fLength = -1;
		senderPort = port;
		launchingVideoApp = false;
		// The download loop breaks as soon as this shared flag turns false.
		MainActivity.isServerRunning = true;
		this.hostAddress = hostAddress;
		this.message = message;
		isStopped = false;
		this.fileSendOrNot = fileSendOrNot;
		if (fileSendOrNot) {
			String[] temp = this.message.split("@");
			mFileName = temp[2];
			mCatelogType = catelogType;
			if (temp.length > 3) {
				mImagePath = temp[3];
			} else {
				mImagePath = "";
			}
			if (temp.length > 4) {
				mDuration = temp[4];
			} else {
				mDuration = "";
			}
		}
	}
	public SendMessageThread(Context context,String hostAddress,
			String message, int catelogType, boolean fileSendOrNot) {
		super();
		mContext = context;
		launchingVideoApp = false;
		fLength = -1;
		MainActivity.isServerRunning = true;
		this.hostAddress = hostAddress;
		this.message = message;
		senderPort = 7777;
		this.fileSendOrNot = fileSendOrNot;
		isStopped = false;
		if (fileSendOrNot) {
			String[] temp = this.message.split("@");
			mFileName = temp[2];
			mCatelogType = catelogType;
			if (temp.length > 3) {
				mImagePath = temp[3];
			} else {
				mImagePath = "";
			}
			if (temp.length > 4) {
				mDuration = temp[4];
			} else {
				mDuration = "";
			}
		}
	}
	
	/**
	 * The prefix, folder and file-name arguments are only forwarded as extras on the player intent
	 * in launchVideoApp.
	 */
	public SendMessageThread(Context context,String hostAddress,
			String message, int catelogType, boolean fileSendOrNot,
			int prefixOfIP, String currentFolder, String folderName,
			String videoFileName, String ipAddressOfServer) {
		super();
		mContext = context;
		fLength = -1;
		launchingVideoApp = false;
		MainActivity.isServerRunning = true;
		this.hostAddress = hostAddress;
		this.message = message;
		senderPort = 7777;
		this.fileSendOrNot = fileSendOrNot;
		this.prefixToDownload = prefixOfIP;
		this.folderPathContainsVideoFiles = currentFolder;
		this.folderName = folderName;
		this.videoFileName = videoFileName;
		isStopped = false;
		mServerIPaddress = ipAddressOfServer;
		if (fileSendOrNot) {
			String[] temp = this.message.split("@");
			mFileName = temp[2];
			mCatelogType = catelogType;
			if (temp.length > 3) {
				mImagePath = temp[3];
			} else {
				mImagePath = "";
			}
			if (temp.length > 4) {
				mDuration = temp[4];
			} else {
				mDuration = "";
			}
		}
	}
	/**
	 * When true, the download is one split of a video. Player launch and progress updates are
	 * skipped, and closeSocketConnection reports the result with splitFileNo instead.
	 */
	private boolean openVideoPlayerOrNot = false;
	private int splitFileNo = -1;
	
	
	public SendMessageThread(Context context,String hostAddress,
			String message, int catelogType, boolean fileSendOrNot,
			boolean openVideoPlayerOrNot, int splitFileNo) {
		super();
		mContext = context;
		fLength = -1;
		launchingVideoApp = false;
		MainActivity.isServerRunning = true;
		this.hostAddress = hostAddress;
		this.message = message;
		senderPort = 7777;
		this.fileSendOrNot = fileSendOrNot;
		this.openVideoPlayerOrNot = openVideoPlayerOrNot;
		this.splitFileNo = splitFileNo;
		isStopped = false;
		if (fileSendOrNot) {
			String[] temp = this.message.split("@");
			mFileName = temp[2];
			mCatelogType = catelogType;
			if (temp.length > 3) {
				mImagePath = temp[3];
			} else {
				mImagePath = "";
			}
			if (temp.length > 4) {
				mDuration = temp[4];
			} else {
				mDuration = "";
			}
		}
	}
	
	public void run() {

		InputStream in = null;
		BufferedOutputStream bout = null;
		BufferedInputStream bIn = null;
		DataInputStream dis = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		
		
		try {

			// This return is inside the try, so the finally still runs closeSocketConnection. A
			// file request then still posts "Server down", and a split request reports
			// DOWNLOAD_FAILED, because fLength is still -1.
			if (hostAddress.equalsIgnoreCase("localhost")) {
				return;
			}
			InetAddress inetAdd = null;
			
			inetAdd = InetAddress.getByName(hostAddress);
			Log.i(TAG, "OneRailwayClient SendMessageThread"
					+ "new try SocketConnection" + hostAddress + ":"
					+ inetAdd);
			
			connection = new Socket(inetAdd, senderPort);
			connection.setReuseAddress(true);

			Log.i(TAG,
					"OneRailwayClient SendMessageThread success SocketConnection");
			
			bout = new BufferedOutputStream(connection.getOutputStream());
			
			in = connection.getInputStream();
			bIn = new BufferedInputStream(in);

			dis = new DataInputStream(bIn);
			// US-ASCII here, unlike the steward thread's UTF-8. Characters outside ASCII are
			// replaced on encoding.
			osw = new OutputStreamWriter(bout, "US-ASCII");
			
			Log.d(TAG, "SendMessageThread class run Method for send message");
			Log.d(TAG, "OneRailwayClient  : Message:" + message
					+ "HostAddress:" + hostAddress);
			
			osw.write(message + "\r");
			osw.flush();

			if (fileSendOrNot) {
				try {
					Log.i("FILE", "Got file From Teacher");
					// The name is checked before any length is read or any file is created.
					File f = resolveContentFile();
					// A big-endian 8-byte length. If the stream ends early, this throws
					// EOFException into the catch below, and fLength stays -1.
					fLength = dis.readLong();
					long totalLength = fLength;
					// Missing parent folders are created. FileOutputStream truncates an existing
					// file of the same name.
					if (!f.exists()) {
						f.getParentFile().mkdirs();
						f.createNewFile();
					}
					os = new FileOutputStream(f);

					Log.i("FILE", "File Created");
					
					int len = 0;

					byte[] b = new byte[64 * 1024];
					// The loop runs until the sender closes the stream, isStopped is set, or the
					// server flag clears. It does not end when fLength reaches zero.
					while (!isStopped) {
						len = dis.read(b, 0, b.length);
						if (len == -1) {
							break;
						}
						if (!MainActivity.isServerRunning) {
							break;
						}
						os.write(b, 0, len);
						fLength = fLength - len;
						// Once the received bytes cover the announced length, a whole-file
						// download opens the player on the file path.
						if (fLength <= 0 && !openVideoPlayerOrNot) {
							launchVideoApp(ParamDefaults.CONTENTDIRECOTY + mFileName,
									mImagePath, mDuration, mCatelogType);
						}
						// A zero announced length makes the ratio NaN, and the int cast turns that
						// into 0.
						if (!openVideoPlayerOrNot) {
							// Download progress in percent of the total file length
							int percent = (int) ((double) (totalLength - fLength) / (double) totalLength * 100.0);
							// With totalLength 1000 and 250 bytes left, percent is 75. Any pending
							// UPDATE_PROGRESSBAR message is removed first, so only the latest value stays
							// queued.
							if (PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler != null) {
								PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler
										.removeMessages(PlayAdsWhileDownloadingActivity.AdsVideoPlayerTaskHandler.UPDATE_PROGRESSBAR);
								Message msg = PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler
										.obtainMessage(PlayAdsWhileDownloadingActivity.AdsVideoPlayerTaskHandler.UPDATE_PROGRESSBAR, String.valueOf(percent));
								PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler
										.sendMessage(msg);
							}
						}
					}
				} catch (Exception dfs) {
					Log.i("FILE", "Exception");
					showToast("Error while downloading file!!");
					dfs.printStackTrace();
				}finally {
					try {
						if (os != null) {
							os.flush();
							os.close();
						}
					} catch (Exception exp) {
						Log.i("FILE", "Exception");
						showToast("Error while downloading file!!");
						exp.printStackTrace();
					}
				}
			}

		} catch (ConnectException e1) {
			// CHAT_STOP_ALERT reports a refused connection to the main activity; other failures are
			// only logged.
			MainActivity.mTaskHandler.sendEmptyMessage(MainActivity.TaskHandler.CHAT_STOP_ALERT);
			Log.i(TAG,
					"OneRailwayClient SendMessageThread IOException failed SocketConnection");
			showToast("Error while downloading file!!");
			e1.printStackTrace();

		} catch (Exception ex) {
			Log.i(TAG,
					"OneRailwayClient SendMessageThread Exception failed SocketConnection");
			showToast("Error while downloading file!!");
			ex.printStackTrace();
		} finally {

			// Runs on every path, including the early localhost return and connection failures.
			closeSocketConnection();
		}
	}
	
	/**
	 * Public, and run's finally always calls it. The socket is closed first; afterwards the shared
	 * state decides whether to post notices, delete a partial file, or report a split result.
	 */
	public void closeSocketConnection() {
		try {

			if (connection != null && connection.isConnected()) {
				Log.i("FILE", "Finaly Shutdown");
				// Shutting down input before close ends any read still blocked on this socket.
				connection.shutdownInput();
				connection.close();
				connection = null;

			}

		} catch (Exception e) {
			Log.e(TAG,
					"Error while closing socket connection in closeSocketConnection method");
			try {
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
        // Any file request that never opened a player takes this branch, including failures before
        // the length was read and every split download.
        if (fileSendOrNot && !launchingVideoApp) {
	        if (MainActivity.mTaskHandler != null) {
	    		Message msg = MainActivity.mTaskHandler.obtainMessage(
	    				MainActivity.TaskHandler.SHOW_TOAST, "Server down");
	    		MainActivity.mTaskHandler.sendMessage(msg);
	    	}
	        if (PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler != null) {
	        	PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler.sendEmptyMessage(PlayAdsWhileDownloadingActivity.AdsVideoPlayerTaskHandler.CLOSE_ACTIVITY);
	        }
        }
        // A positive remainder means a short download. For example, if 1000 bytes were announced
        // and 600 arrived, fLength is 400 and the partial file is deleted. A deliberate stop keeps
        // it.
        if (fLength > 0 && !isStopped) {
			
			File file=new File(ParamDefaults.CONTENTDIRECOTY + mFileName);
			if(file.exists()){
				try {
					file.delete();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		}
        if (openVideoPlayerOrNot) {
        	
        	// fLength reaches 0 or less once the whole split is read; it stays -1 when no length
        	// was read. DOWNLOAD_COMPLETED carries the split number on completion, and
        	// DOWNLOAD_FAILED on a failed or short read that was not stopped.
        	if (fLength <= 0 && fLength != -1) {
        		if (VideoPlayerActivity.mVideoPlayerTaskHandler != null) {
                    Message msg1 = new Message();
                    msg1.what = VideoPlayerActivity.VideoPlayerTaskHandler.DOWNLOAD_COMPLETED;
                    msg1.arg1 = splitFileNo;
                    VideoPlayerActivity.mVideoPlayerTaskHandler.sendMessage(msg1);
                }
        	} else if (!isStopped){
        		if (VideoPlayerActivity.mVideoPlayerTaskHandler != null) {
                    Message msg1 = new Message();
                    msg1.what = VideoPlayerActivity.VideoPlayerTaskHandler.DOWNLOAD_FAILED;
                    msg1.arg1 = splitFileNo;
                    VideoPlayerActivity.mVideoPlayerTaskHandler.sendMessage(msg1);
                }
        	}
        }
	}
	
	/**
	 * Catalogue type 0 opens the video player and type 3 the audio player. Any other type opens
	 * nothing but still posts the completion toast and closes the ads screen.
	 */
	protected void launchVideoApp(String path, String imagePath, String duration, int catelogType) {
		// Set before anything else, so the closing step treats this download as finished and skips
		// "Server down".
		launchingVideoApp = true;
        if (catelogType == 0) {
        	final Intent intentRoomLight; 
        	intentRoomLight = new Intent(mContext, VideoPlayerActivity.class);
	        intentRoomLight.putExtra("filepath", path);
	        intentRoomLight.putExtra("duration", duration);
	        intentRoomLight.putExtra("imagepath", imagePath);
	        intentRoomLight.putExtra("catalogueType",catelogType);
	        intentRoomLight.putExtra("prefixToDownload",prefixToDownload);
	        intentRoomLight.putExtra("folderPathContainsVideoFiles",folderPathContainsVideoFiles);
	        intentRoomLight.putExtra("folderName",folderName);
	        intentRoomLight.putExtra("videoFileName",videoFileName);
	        intentRoomLight.putExtra("ipaddress",MainActivity.mServerIpaddress);
	        mContext.startActivity(intentRoomLight);
        	
        } else if (catelogType == 3) {
        	final Intent intentRoomLight; 
        	intentRoomLight = new Intent(mContext, AudioPlayerActivity.class);
	        intentRoomLight.putExtra("filepath", path);
	        intentRoomLight.putExtra("duration", duration);
	        intentRoomLight.putExtra("imagepath", imagePath);
	        intentRoomLight.putExtra("catalogueType",catelogType);
	        intentRoomLight.putExtra("prefixToDownload",prefixToDownload);
	        intentRoomLight.putExtra("folderPathContainsVideoFiles",folderPathContainsVideoFiles);
	        intentRoomLight.putExtra("folderName",folderName);
	        intentRoomLight.putExtra("videoFileName",videoFileName);
	        intentRoomLight.putExtra("ipaddress",MainActivity.mServerIpaddress);
	        mContext.startActivity(intentRoomLight);
        }
        Message msg = MainActivity.mTaskHandler.obtainMessage(
				MainActivity.TaskHandler.SHOW_TOAST, "Download completed..");
		MainActivity.mTaskHandler.sendMessage(msg);
		PlayAdsWhileDownloadingActivity.mVideoPlayerTaskHandler.sendEmptyMessage(PlayAdsWhileDownloadingActivity.AdsVideoPlayerTaskHandler.CLOSE_ACTIVITY);
        
    }
	private void showToast(String string) {

	}

	/**
	 * Canonical paths resolve ".." and links, so a name like "../x" lands outside the base and
	 * throws. Run's download catch logs the failure.
	 */
	private File resolveContentFile() throws IOException {
		String basePath = new File(ParamDefaults.CONTENTDIRECOTY).getCanonicalPath();
		// Without the trailing separator, a sibling folder whose name merely starts with the base
		// name would pass the prefix check.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File f = new File(ParamDefaults.CONTENTDIRECOTY + mFileName);
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + mFileName);
		}
		return f;
	}
}
