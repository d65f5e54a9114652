/*
 * Runs the main screen of a client that joins a local Wi-Fi server, pulls a media catalogue into a
 * local database, and offers movies, music and games tabs with filters, station alarms, steward
 * service requests, a washroom status check and co-passenger chat. At startup it starts socket
 * listeners and broadcasts an announcement, and a timer repeats that every two seconds until
 * content sync starts or its budget runs out. Socket threads report back by posting messages to
 * the static TaskHandler, which runs on the main thread and updates dialogs, views and shared
 * static state. Much of that state is static, so other classes and threads can read it without a
 * reference to this activity, and it survives the activity being recreated.
 */
package com.ralvatix.ice.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.broadcastreceiver.AlarmActivity;
import com.ralvatix.ice.contentprovider.MasterDB;
import com.ralvatix.ice.details.ChatItemAdapter;
import com.ralvatix.ice.details.ChatRoomAdapter;
import com.ralvatix.ice.details.CurrentTrainAlarmPojo;
import com.ralvatix.ice.details.MediaFilterAdapter;
import com.ralvatix.ice.details.MediaFilterPojo;
import com.ralvatix.ice.foodndrinks.FoodCategeriesActivity;
import com.ralvatix.ice.fragments.GamesFragment;
import com.ralvatix.ice.fragments.MoviesFragment;
import com.ralvatix.ice.fragments.SongsFragment;
import com.ralvatix.ice.powerball.PowerBallResultActivity1;
import com.ralvatix.ice.socketconnection.AlarmMessageThread;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.socketconnection.ServerSocketGameCmdReceiverThread;
import com.ralvatix.ice.socketconnection.ServerSocketThread;
import com.ralvatix.ice.utilities.BroadcastMessageListener;
import com.ralvatix.ice.utilities.BroadcastUtils;
import com.ralvatix.ice.utilities.DfoeCustomDialog;
import com.ralvatix.ice.utilities.DfoeProgressDialog;
import com.ralvatix.ice.utilities.NetworkUtils;
import com.ralvatix.ice.utilities.ParamDefaults;
import com.ralvatix.ice.utilities.StorageInfo;
import com.ralvatix.ice.utilities.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity and drawer listener; most connection, catalogue and chat state lives in static
 * fields so socket threads and adapters can reach it directly.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; the two sets must stay
     * paired or restored values come back as defaults.
     */
    private static final String IS_CONTENT_DOWNLOADED = "isContentDownloaded";
    private static final String SERVER_IP_ADDRESS = "mServerIpaddress";
    private static final String JSON_ADS_ARRAY = "jsonAdsArray";
    private static final String JSON_BIG_ADS_ARRAY = "jsonBigAdsArray";
    private static final String ADS_NUMBER = "ad_Number";
    /**
     * Static handle to the most recent instance, set in onCreate and read by other code that needs
     * a Context without holding this activity.
     */
    public static Context context;
    // Header ViewPager
    ViewPager headerVP;
    /**
     * Timer job that rebroadcasts the announcement; scheduled in onCreate with a 2000 ms delay and
     * a 2000 ms period.
     */
    MyTimerTask myTimerTask;
    Context mContext;
    /**
     * Nulled whenever it is cancelled, so both onCreate and MyTimerTask check for null before
     * touching it.
     */
    Timer mTimer;
    /********************************************************************
     * Variables
     ********************************************************************/
    private int mImageSelectorLayout_ID = -1;
    /**
     * Saved to and restored from the bundle along with the selector id; both start at -1 on a
     * fresh instance.
     */
    private int mImageRotatorLayout_ID = -1;
    private WifiManager wifiManager;
    /**
     * The single progress or wait dialog; each show method replaces this reference, and the
     * handler only opens a new one when it is null, so dialogs do not stack.
     */
    private DfoeProgressDialog mDfoeDialog = null;
    /**
     * These two flags record which kind of dialog is open so onSaveInstanceState can store it and
     * onCreate can reopen the same kind after recreation.
     */
    private boolean mIsDownlaodProgressDialogShowing = false;
    private boolean mIsDownlaodWaitDialogShowing = false;
    /**
     * Last ticker text, kept so it can be put back on the marquee after recreation.
     */
    private String ticker_value = "Getting Next Port Details";
    /**
     * Receiver thread for game commands; started in onCreate and replaced with a fresh thread on
     * GAME_THREAD_STOP.
     */
    private ServerSocketGameCmdReceiverThread ssgt = null;
    private BroadcastUtils broadcastUtils;
    /**
     * Guards connect() so one announcement goes out per cycle; MyTimerTask and resetAll clear it
     * to allow the next one.
     */
    public boolean isBroadcasted = false;
    ServerSocketThread mCatalogueSocketThread = null;
    SendMessageThread mFileSeverThread = null;
    /**
     * Handles replies to the UDP broadcast: a reply split on "@@" with at least two parts gives
     * the server host in its second part, which is stored and then sent a reconnect message.
     */
    BroadcastMessageListener broadcastMessageListener = new BroadcastMessageListener() {
        @Override
        public void onMessageReceived(String info) {
            Log.d("OneMasterS", "OneMasterS onMessageReceived:" + info);
            if (null != info) {
                String[] data = info.split("@@");
                // Replies with no "@@" separator give a one-element array and are ignored; for
                // "a@@b" the host is "b".
                if (data.length > 1) {
                    String host_ip_address = data[1];
                    if (null != host_ip_address && host_ip_address.length() > 0) {
                        // Stored in the static field that request senders, the chat code and
                        // onSaveInstanceState all read.
                        mServerIpaddress = host_ip_address;
                        final WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                        String MAC_address = wifiInfo.getMacAddress();
                        String os_name = Build.BRAND;
                        String model = Build.MODEL;
                        String os_version = Build.VERSION.RELEASE;
                        int os_version_SDK_INT = Build.VERSION.SDK_INT;
                        // The toast is posted through runOnUiThread so it shows on the main thread
                        // whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Reconnecting with server ! ", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Fields joined by "@": keyword, own IP, pass key, mobile number, OS type
                        // with release and SDK level, brand with model, MAC, name and seat;
                        // missing preferences become "" or "NA". The layout matches connect()
                        // apart from the keyword.
                        String message = "clientReconnect@"
                                + NetworkUtils.getIPAddress()
                                + "@"
                                + prefs.getString("pass_key", "")
                                + "@"
                                + prefs.getString("mobile_number", "")
                                + "@"
                                + ParamDefaults.OS_TYPE
                                + " "
                                + os_version
                                + " ("
                                + os_version_SDK_INT
                                + ")@"
                                + os_name
                                + " ("
                                + model
                                + ")@" + MAC_address + "@" + prefs.getString("name", "NA") + "@" + prefs.getString("seat_number", "NA");

                        // Kept in mFileSeverThread so disconnect() can close its socket later; the
                        // -1 and false arguments are passed as they stand.
                        mFileSeverThread = new SendMessageThread(mContext, mServerIpaddress, message, -1, false);
                        mFileSeverThread.setPriority(Thread.MAX_PRIORITY);
                        mFileSeverThread.start();
                    }
                }
            }
        }
    };
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Adapter for the values list in the filter dialog; replaced each time a category is clicked,
     * and the search box filters whichever one is current.
     */
    MediaFilterAdapter adapter1;
    private static final String TICKER_VALUE_KEY = "TICKER_VALUE_KEY";
    private static final String VALUE_OF_IMAGE_SELECTOR_LAYOUT = "VALUE_OF_IMAGE_SELECTOR_LAYOUT";
    private static final String VALUE_OF_IMAGE_ROTATOR_LAYOUT = "VALUE_OF_IMAGE_ROTATOR_LAYOUT";
    private static final String VALUE_OF_DOWNLOAD_DIALOG_SHOWING = "VALUE_OF_DOWNLOAD_DIALOG_SHOWING";
    private static final String VALUE_OF_SETTING_CATALOGUE_DIALOG_SHOWING = "VALUE_OF_SETTING_CATALOGUE_DIALOG_SHOWING";
    /**
     * True unless onSaveInstanceState ran; onDestroy uses it to decide whether to wipe downloaded
     * content and end the process, and a confirmed back press sets it again.
     */
    private boolean mDeleteAndExit = true;
    /**
     * Static so socket threads and other classes can post to it; each onCreate replaces it with a
     * handler on the main thread.
     */
    public static TaskHandler mTaskHandler;
    public static MasterDB mMasterDB;
    /**
     * Eight lists of checked filter values, indexed by filterCategoryID: 0 to 2 for movie
     * categories and 3 to 7 for music categories. The Save button reads them and then clears the
     * current table's slots.
     */
    public static ArrayList<ArrayList<MediaFilterPojo>> media_filter_categories_checkedStatus = new ArrayList<>();
    /**
     * Category index last chosen in the filter dialog; it picks the slot in
     * media_filter_categories_checkedStatus and is handed to the values adapter.
     */
    public static int filterCategoryID = 0;
    /**
     * Maps each filter column name to the WHERE fragment built for it on the latest Save.
     */
    public static HashMap<String, String> media_filter_catNval = new HashMap<>();
    public static boolean isServerRunning = true;
    public static boolean isSocketServerRunning = false;
    public static boolean isContentDownloaded = false;
    /**
     * Once another component sets this, the rebroadcast timer cancels itself at its next tick, and
     * onCreate does not schedule it.
     */
    public static boolean isContentSyncStarted = false;
    /**
     * Empty string means no server is known; the washroom request and chat room creation both
     * depend on it.
     */
    public static String mServerIpaddress = "";
    /**
     * Raw JSON text of each catalogue section keyed by section name, or "" when the section was
     * absent or empty.
     */
    public static HashMap<String, String> mCatalogue_details = new HashMap<>();
    public static int ad_Number = 0;
    Calendar calender;
    TextView ticker_txt;
    /**
     * Ad arrays parsed from the catalogue; survive recreation through the bundle as JSON text and
     * are cleared by resetAll and onDestroy.
     */
    public static JSONArray jsonAdsArray = null;
    public static JSONArray jsonBigAdsArray = null;
    public static SharedPreferences prefs;
    public static boolean is_current_train_table_initialised = false;
    ListView chatRoomList;
    /**
     * Request code for the overlay settings screen opened from onCreate; the value plus one marks
     * a request made while starting chat, which onActivityResult treats differently.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /* NAVIGATION BAR ITEM VARIABLES DECLARATION */
    TextView nameTVNav, mobileTVNav, mailTVNav;
    /**
     * Steward and service arrays, null until STEWARDSnSERVICEDETAILS arrives; NEWSTEWARD appends
     * to the steward array and service requests iterate over it.
     */
    JSONArray stewardDetailsJSON, servicesDetailsJSON;
    /**
     * Static, so the alarm listener is started at most once while this field stays set, even
     * across activity instances.
     */
    public static AlarmMessageThread mAlarmServerThread = null;
    /**
     * Station list shown in the alarm dialog; check-box clicks change its objects in place, and
     * Save writes the whole list to the database.
     */
    ArrayList<CurrentTrainAlarmPojo> alStationName = null;
    String media_table_name = null;
    String media_columName_inDB = null;
    /**
     * Sized to the station list when the alarm dialog opens; the row adapter records each row's 5
     * km flag into the first array as rows are drawn.
     */
    boolean[] _5km_alarm;
    boolean[] _10km_alarm;
    WifiManager wifi;
    /**
     * Held from onCreate to onDestroy so the Wi-Fi stack keeps passing multicast and broadcast
     * packets to this app.
     */
    WifiManager.MulticastLock multicastLock;
    /**
     * Budget of timer ticks for rebroadcasting; at a 2000 ms period, 15 ticks cover roughly thirty
     * seconds. It is static, so a recreated activity does not refill it.
     */
    public static int numberOfRemaningBroadcast = 15;


    /**
     * Current chat peer; an address of "0" means no chat is open, which showJoinChatDialog checks
     * before telling an old peer to stop.
     */
    public static String chatingClientIp = "0", chatingClientName = "Guest", chatingSessionId = "0";
    ChatRoomAdapter mChatRoomAdapter;
    public static ChatItemAdapter mChatItemAdapter;

    /**
     * Starts the connection only with Wi-Fi on and, on API 23 and above, storage permission held;
     * the timer also calls this from its own thread, hence the runOnUiThread toast.
     */
    private void checkWifiAndDownLoadContent() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // When permission is missing, isStoragePermissionGranted asks for it and returns
            // false, so nothing starts now and the next timer tick tries again.
            if (Build.VERSION.SDK_INT >= 23) {
                if (isStoragePermissionGranted()) {
                    // Listeners and server threads start before the broadcast so a quick reply is
                    // not missed.
                    connectionAndBroadCast();
                    connect();
                }
            } else {
                connectionAndBroadCast();
                connect();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "Please turn on the wifi", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            }
        }
    }

    /**
     * Returns true at once below API 23; above that, a missing permission triggers a request with
     * code 1 and returns false.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNetworkStatus(this);
        setContentView(R.layout.activity_main);
        initToolbar();
        initViewPagerAndTabs();
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mTimer = new Timer();
        myTimerTask = new MyTimerTask();
        // When content sync has already started, the new timer is cancelled at once instead of
        // scheduled.
        if (!isContentSyncStarted) {
            if (mTimer != null) {
                mTimer.schedule(myTimerTask, 2000, 2000);

            }
        } else {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }

        // One checked-values list per filter category, so indexes 0 to 7 exist before the filter
        // dialog reads or replaces them.
        for (int i = 0; i < 8; i++) {
            media_filter_categories_checkedStatus.add(new ArrayList<MediaFilterPojo>());
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = Snackbar.make(view, "Feature is Under Construction..", Snackbar.LENGTH_LONG).setAction("Action", null).getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.RED);

                // Only the first two tabs, movies and music, have filter categories; other tabs
                // just get a toast.
                if (mTabLayout.getSelectedTabPosition() < 2) {
                    getMediaFilterDialog();
                } else {
                    Toast.makeText(MainActivity.this, "This Section is under Development...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.v(TAG, "onCreate: savedInstanceState " + ((savedInstanceState == null) ? "==" : "!=")
                + " null");

        // The no-argument Handler binds to the calling thread's looper; onCreate runs on the main
        // thread, so every message is handled there.
        mTaskHandler = new TaskHandler();

        mContext = this;

        ticker_txt = findViewById(R.id.ticker_text);
        ticker_txt.setSelected(true);

        mMasterDB = MasterDB.getInstance(this);
        // Taken before any broadcast listener starts so reply packets are not filtered out by the
        // Wi-Fi stack.
        acquireWifiUDPLock();

        // Restoring after recreation: the saved values come back and any open dialog is reopened,
        // but no new download is started from this branch.
        if (savedInstanceState != null) {
            ticker_value = savedInstanceState.getString(TICKER_VALUE_KEY);
            ticker_txt.setText(savedInstanceState.getString(TICKER_VALUE_KEY));

            mImageSelectorLayout_ID = savedInstanceState.getInt(VALUE_OF_IMAGE_SELECTOR_LAYOUT);
            mImageRotatorLayout_ID = savedInstanceState.getInt(VALUE_OF_IMAGE_ROTATOR_LAYOUT);

            isContentDownloaded = savedInstanceState.getBoolean(IS_CONTENT_DOWNLOADED);
            mServerIpaddress = savedInstanceState.getString(SERVER_IP_ADDRESS);

            // Ads were saved as JSON text; a null string means there were none, and a parse error
            // leaves the earlier static value in place.
            String jsonAdsArrayString = savedInstanceState.getString(JSON_ADS_ARRAY);
            try {
                if (jsonAdsArrayString != null) {
                    jsonAdsArray = new JSONArray(jsonAdsArrayString);
                } else {
                    jsonAdsArray = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonBigAdsArrayString = savedInstanceState.getString(JSON_BIG_ADS_ARRAY);
            try {
                if (jsonBigAdsArrayString != null) {
                    jsonBigAdsArray = new JSONArray(jsonBigAdsArrayString);
                } else {
                    jsonBigAdsArray = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ad_Number = savedInstanceState.getInt(ADS_NUMBER);

            // Handling downloadProgressDialog and catalogue settings dialog
            mIsDownlaodProgressDialogShowing = savedInstanceState.getBoolean(VALUE_OF_DOWNLOAD_DIALOG_SHOWING);
            if (mIsDownlaodProgressDialogShowing) {
                showProgressBarDialog(getResources().getString(R.string.downloading_catalogue));
            }
            mIsDownlaodWaitDialogShowing = savedInstanceState.getBoolean(VALUE_OF_SETTING_CATALOGUE_DIALOG_SHOWING);
            if (mIsDownlaodWaitDialogShowing) {
                showWaitDialog(getResources().getString(R.string.setting_catalogue));
            }
        } else {
            // Fresh start: wipe earlier content and connection state before checking storage or
            // starting discovery.
            resetAll();

            // With too little free internal storage a warning is posted to the handler so it shows
            // after onCreate finishes, and the early return skips the chat adapter, the game
            // thread and the overlay check.
            if (ParamDefaults.MINIMUM_SIZE_REQUIRED > new StorageInfo().getAvailableInternalMemorySize()) {
                mTaskHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mContext)
                                .setTitle("Warning!!")
                                .setMessage(" Not enough space. Minimum "
                                        + ParamDefaults
                                        .getMinimumSizeRequiredInSDCard()
                                        + " of Internal memory \n should be available to use this application.")
                                .setPositiveButton(android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
                return;
            } else {
                // The static flag can still be true from an earlier instance in the same process,
                // in which case the download is not repeated.
                if (!isContentDownloaded)
                    checkWifiAndDownLoadContent();
            }
        }
        mChatItemAdapter = new ChatItemAdapter(context);


        // Each onCreate starts its own game command receiver, which later handlers stop and
        // replace.
        ssgt = new ServerSocketGameCmdReceiverThread(this);
        ssgt.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission(ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true only on API 23 and above with overlay permission already held; otherwise it
     * opens the system settings screen for this package and returns false. Below API 23 it also
     * returns false, so callers check the SDK level first.
     */
    public boolean checkOverlayPermission(int request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // send user to the device settings
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri
                        .parse("package:" + getPackageName()));
                startActivityForResult(myIntent, request);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base request code only warns; the code plus one came from CHAT_START, so a refusal
        // tells the peer to stop, while a grant re-sends CHAT_START, which now passes the
        // permission check and starts the chat service.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(context, "Permission Not granted. It may not allow Chating Feature.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE + 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(context, "Permission Not granted. It may not allow Chating Feature.", Toast.LENGTH_SHORT).show();
                    SendMessageThread sendMessageThread = new SendMessageThread(getApplicationContext(), chatingClientIp, "stopChat@@", -1, false);
                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                    sendMessageThread.start();
                } else {
                    mTaskHandler.sendEmptyMessage(TaskHandler.CHAT_START);
                }
            }
        }
    }

    /**
     * The lock is reference counted, so each acquire needs its own release; onDestroy releases
     * once, matching the single acquire in onCreate.
     */
    public void acquireWifiUDPLock() {
        try {
            wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("multicastLock");
            multicastLock.setReferenceCounted(true);
            multicastLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
    }

    /**
     * Shows the station alarm dialog: stations come from the database, rows let the user tick 5 km
     * and 10 km alarms on the list objects, Save stores the whole list, and Reset clears every
     * alarm in the database.
     */
    public void alarm_dialog() {

        final Dialog dialog = new DfoeCustomDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alarm_dialog_list);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        Point outSize = new Point();
        mDisplay.getSize(outSize);
        // The dialog fills the screen less 30 pixels each way; on a 1080 by 1920 display it
        // becomes 1050 by 1890.
        int width = outSize.x - 30;
        int height = outSize.y - 30;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        ListView listViewStations = (ListView) dialog.findViewById(R.id.listview_alarm);
        Button BTN_save = (Button) dialog.findViewById(R.id.button_OK);
        Button BTN_cancel = (Button) dialog.findViewById(R.id.button_Cancel);
        Button BTN_reset = (Button) dialog.findViewById(R.id.button_Reset);


        // When the database returns null no adapter is set, the list stays empty and Save skips
        // the write.
        alStationName = mMasterDB.get_station_list();

        if (alStationName != null) {
            _5km_alarm = new boolean[alStationName.size()];
            _10km_alarm = new boolean[alStationName.size()];
            // The adapter reads alStationName directly, so the list and both flag arrays must be
            // set before it is built.
            StationNameListCustomAdapter arrayAdapter_list = new StationNameListCustomAdapter(this, R.layout.alarm_list_custom);
            listViewStations.setAdapter(arrayAdapter_list);
        }

        dialog.show();
        BTN_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getBaseContext(), "Alarm Saved!!!", Toast.LENGTH_SHORT).show();


                // Writes every station back, carrying the flags the check boxes changed in place.
                if (alStationName != null)
                    mMasterDB.set_alarm_details(alStationName);
                dialog.dismiss();

            }
        });

        BTN_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        BTN_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Confirm Reset...");
                builder.setMessage("Are you sure you want to Reset all the Alarms?");

                // The button labelled CANCEL only closes the confirmation; the one labelled OK
                // clears all alarm data and also closes the alarm dialog.
                builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int which) {
                        // Do nothing, but close the dialog

                    }
                });

                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int which) {
                        mMasterDB.reset_all_alarm_data();

                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

    }

    /**
     * Deletes the content directory first, then clears the download, broadcast and server flags,
     * then closes the catalogue and file threads; clearing isBroadcasted lets the next connect()
     * announce again.
     */
    private void resetAll() {
        deleteALL();
        jsonAdsArray = null;
        jsonBigAdsArray = null;
        isBroadcasted = false;
        isContentDownloaded = false;
        isSocketServerRunning = false;
        mIsDownlaodProgressDialogShowing = false;
        mIsDownlaodWaitDialogShowing = false;
        mServerIpaddress = "";
        mCatalogue_details.clear();
        disconnect();
    }

    /**
     * Progress dialog with a Cancel button; cancelling dismisses it and calls disconnect(), which
     * closes the catalogue and file threads, stopping the download. Failures to show, for example
     * with no window, are only logged.
     */
    public void showProgressBarDialog(String message) {
        try {
            mDfoeDialog = new DfoeProgressDialog(MainActivity.this, "PLEASE WAIT..", "Cancel", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MainActivity.this.mDfoeDialog != null && MainActivity.this.mDfoeDialog.isShowing()) {
                        MainActivity.this.mDfoeDialog.dismiss();
                        MainActivity.this.mDfoeDialog = null;
                    }
                    disconnect();

                    Toast.makeText(MainActivity.this, "Download cancelled", Toast.LENGTH_SHORT).show();
                }
            });

            mDfoeDialog.setMessage(message);
            mDfoeDialog.show();
            // The flags are set only after show() succeeds, so a failed show leaves them as they
            // were.
            mIsDownlaodProgressDialogShowing = true;
            mIsDownlaodWaitDialogShowing = false;
        } catch (Exception e) {
            Log.e(TAG, "Error while showing ProgressBarDialog");
            e.printStackTrace();
        }
    }

    /**
     * Spinner dialog with no cancel button, used while the catalogue is set up; it flips the flags
     * the opposite way from showProgressBarDialog.
     */
    public void showWaitDialog(String message) {
        try {
            mDfoeDialog = new DfoeProgressDialog(MainActivity.this, "PLEASE WAIT..", R.layout.dfoe_progress_spinner, false);
            mDfoeDialog.setMessage(message);
            mDfoeDialog.show();
            mIsDownlaodProgressDialogShowing = false;
            mIsDownlaodWaitDialogShowing = true;
        } catch (Exception e) {
            Log.e(TAG, "Error while showing WaitDialog");
            e.printStackTrace();
        }
    }

    /**
     * Each listener is created only when its field is null; disconnect() nulls the catalogue
     * thread, so a later call starts a new one, while this class clears neither the broadcast
     * helper nor the alarm thread.
     */
    private void connectionAndBroadCast() {
        try {
            if (broadcastUtils == null) {
                broadcastUtils = new BroadcastUtils();
                broadcastUtils.addBroadcastMessageListener(broadcastMessageListener);
                broadcastUtils.initialize();
                broadcastUtils.receive();
            }

            if (mCatalogueSocketThread == null) {
                mCatalogueSocketThread = new ServerSocketThread(this);
                mCatalogueSocketThread.start();
            }

            if (mAlarmServerThread == null) {
                mAlarmServerThread = new AlarmMessageThread(this);
                mAlarmServerThread.setPriority(Thread.MAX_PRIORITY);
                mAlarmServerThread.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while initializeing broadcast receivers");
        }

    }

    /**
     * Sends the "server@" announcement once per cycle to the broadcast address stored under
     * ParamDefaults.BROADCAST_ADDRESS_KEY, falling back to ParamDefaults.BROADCAST_ADDRESS; it
     * does nothing before connectionAndBroadCast has made broadcastUtils.
     */
    public void connect() {
        try {
            if (broadcastUtils != null) {
                if (!isBroadcasted) {
                    final WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    String MAC_address = wifiInfo.getMacAddress();

                    String os_name = Build.BRAND;
                    String model = Build.MODEL;
                    String os_version = Build.VERSION.RELEASE;
                    int os_version_SDK_INT = Build.VERSION.SDK_INT;
                    SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(this);

                    String message = "server@"
                            + NetworkUtils.getIPAddress()
                            + "@"
                            + perf.getString("pass_key", "")
                            + "@"
                            + perf.getString("mobile_number", "")
                            + "@"
                            + ParamDefaults.OS_TYPE
                            + " "
                            + os_version
                            + " ("
                            + os_version_SDK_INT
                            + ")@"
                            + os_name
                            + " ("
                            + model
                            + ")@" + MAC_address + "@" + perf.getString("name", "NA") + "@" + perf.getString("seat_number", "NA");

                    broadcastUtils.broadcastMessage(message, perf.getString(ParamDefaults.BROADCAST_ADDRESS_KEY, ParamDefaults.BROADCAST_ADDRESS));


                    // Set only after broadcastMessage returns; if it throws, the flag stays false
                    // and the next tick retries.
                    isBroadcasted = true;
                    isServerRunning = true;
                }
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "In connect method, exception is " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "In connect method, exception is " + e.toString());
        }
    }

    /**
     * For each thread the socket is closed first so blocking I/O can return, the field is nulled
     * before the interrupt so later calls see it gone, and a failure on one thread does not skip
     * the other.
     */
    public void disconnect() {
        Log.d("Railway_Client ", "MainActivity disconnect");
        isServerRunning = false;

        try {
            if (mCatalogueSocketThread != null) {
                mCatalogueSocketThread.closeSocketConnection();
                Thread t = mCatalogueSocketThread;
                mCatalogueSocketThread = null;
                t.interrupt();
                Log.d("disconnect", "mCatalogueSocketThread.close()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mFileSeverThread != null) {
                mFileSeverThread.closeSocketConnection();
                Thread t = mFileSeverThread;
                mFileSeverThread = null;
                t.interrupt();
                Log.d("disconnect", "mFileSeverThread.close()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v(TAG, "onRestart");
    }

    /**
     * Clearing mDeleteAndExit here means an onDestroy after a configuration change neither wipes
     * content nor ends the process.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "onSaveInstanceState");

        mDeleteAndExit = false;
        outState.putInt(VALUE_OF_IMAGE_SELECTOR_LAYOUT,
                mImageSelectorLayout_ID);
        outState.putInt(VALUE_OF_IMAGE_ROTATOR_LAYOUT,
                mImageRotatorLayout_ID);

        outState.putBoolean(IS_CONTENT_DOWNLOADED, isContentDownloaded);
        outState.putString(SERVER_IP_ADDRESS, mServerIpaddress);
        outState.putString(TICKER_VALUE_KEY, ticker_value);
        // Absent arrays are stored as null so onCreate restores them as null rather than as stale
        // arrays.
        if (jsonAdsArray != null) {
            outState.putString(JSON_ADS_ARRAY, jsonAdsArray.toString());
        } else {
            outState.putString(JSON_ADS_ARRAY, null);
        }

        if (jsonBigAdsArray != null) {
            outState.putString(JSON_BIG_ADS_ARRAY, jsonBigAdsArray.toString());
        } else {
            outState.putString(JSON_BIG_ADS_ARRAY, null);
        }

        outState.putInt(ADS_NUMBER, ad_Number);

        outState.putBoolean(VALUE_OF_DOWNLOAD_DIALOG_SHOWING, mIsDownlaodProgressDialogShowing);
        outState.putBoolean(VALUE_OF_SETTING_CATALOGUE_DIALOG_SHOWING, mIsDownlaodWaitDialogShowing);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v(TAG, "onStop");

    }

    /**
     * Releases the multicast lock, then, when mDeleteAndExit is set, deletes content and ends the
     * process; otherwise it closes any dialog and stops chat through the handler.
     */
    @Override
    public void onDestroy() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        if (mDeleteAndExit) {
            deleteALL();
        }

        closeDialog("");

        jsonAdsArray = null;
        jsonBigAdsArray = null;

        Log.v(TAG, "onDestroy");

        mServerIpaddress = "";
        isContentDownloaded = false;

        if (mDeleteAndExit) {
            // System.exit ends the process here, so the toast and CHAT_STOP below run only when
            // the activity is destroyed with mDeleteAndExit false, such as after
            // onSaveInstanceState.
            System.exit(0);
        }
        Toast.makeText(mContext, "Chat Disconnected ", Toast.LENGTH_SHORT).show();

        // CHAT_STOP is queued on the handler rather than run inline, so it runs after this method
        // returns.
        mTaskHandler.sendEmptyMessage(TaskHandler.CHAT_STOP);
        super.onDestroy();
    }

    private void deleteALL() {

        // Everything under this base directory counts as downloaded content; nothing happens when
        // it does not exist.
        String baseDirectory = ParamDefaults.CONTENTDIRECOTY;

        File allContentDirectory = new File(baseDirectory);

        if (allContentDirectory.exists()) {
            try {
                delete(allContentDirectory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes depth first: each file or empty directory is renamed to its path with the current
     * milliseconds appended and the renamed path is then deleted, so "a.mp4" becomes "a.mp4123" if
     * the clock reads 123. A null argument or an unreadable directory returns without deleting.
     */
    public static void delete(File f) throws IOException {
        if (f == null)
            return;

        if (f.isDirectory()) {
            if (f.list() == null)
                return;
            else if (f.list().length == 0) {
                try {
                    File newPath = new File(f.getAbsolutePath() + System.currentTimeMillis());
                    f.renameTo(newPath);
                    newPath.delete();
                    System.out.println("Directory is deleted : "
                            + f.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                for (String aChildren : f.list()) {
                    delete(new File(f, aChildren));
                }
                // The directory is listed again after its children are processed and removed only
                // if it is now empty.
                if (f.list().length == 0) {
                    try {
                        File newPath = new File(f.getAbsolutePath() + System.currentTimeMillis());
                        f.renameTo(newPath);
                        newPath.delete();
                        System.out.println("Directory is deleted : "
                                + f.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                File newPath = new File(f.getAbsolutePath() + System.currentTimeMillis());
                f.renameTo(newPath);
                newPath.delete();
                System.out.println("File is deleted : " + f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True during the two seconds after a first back press; ON_BACK_PRESSED clears it.
     */
    private boolean isBackPressed = false;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (isBackPressed) {
                super.onBackPressed();
                mDeleteAndExit = true;
            } else {
                isBackPressed = true;
                Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
                mTaskHandler.sendEmptyMessageDelayed(TaskHandler.ON_BACK_PRESSED, 2000);
            }
        }


    }

    /**
     * Acts only when a dialog is showing; an empty message suppresses the toast, and the message
     * must not be null because equalsIgnoreCase is called on it.
     */
    private void closeDialog(String message) {
        if (mDfoeDialog != null) {
            if (mDfoeDialog.isShowing()) {
                mDfoeDialog.dismiss();
                mDfoeDialog = null;
                mIsDownlaodProgressDialogShowing = false;
                mIsDownlaodWaitDialogShowing = false;

                if (!message.equalsIgnoreCase("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Main-thread handler that background threads post to; msg.what picks the case and msg.obj
     * carries a String for most cases and an Integer for WASHROOM_STATUS.
     */
    public class TaskHandler extends Handler {
        public static final int CONNECT = 1;
        public static final int PROCESS_CATALOGUE_DATA = 2;
        public static final int ERROR_WHILE_DOWNLOADING = 3;
        public static final int SHOW_TOAST = 4;
        public static final int UPDATE_PROGRESSBAR = 5;
        public static final int SHOW_CATALOGUE_DOWNLOAD_DIALOG = 6;
        public static final int SHOW_UNZIP_DIALOG = 7;
        public static final int ALARM_5KM = 8;
        public static final int DISTANCE_UPDATE = 9;
        public static final int STEWARDSnSERVICEDETAILS = 10;
        public static final int NEWSTEWARD = 11;
        public static final int WASHROOM_STATUS = 12;
        public static final int GAME_THREAD_STOP = 13;
        public static final int GAME_JOIN_RESP = 14;
        public static final int CHAT_START = 15;
        public static final int CHAT_STOP = 16;
        public static final int CHAT_MESSAGE_NEW = 17;

        public static final int CHAT_STOP_ALERT = 18;

        public static final int ON_BACK_PRESSED = 19;

        public static final int SHOW_JOIN_CHAT_DIALOG = 20;
        public static final int SHOW_DIALOG_POWERBALL = 21;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG_POWERBALL: {
                    String result_fs = (String) msg.obj;
                    showPowerBallMsg(result_fs);
                    break;
                }

                case SHOW_JOIN_CHAT_DIALOG: {
                    String data = (String) msg.obj;
                    showJoinChatDialog(data);
                    break;
                }

                // Ends the double-press window that onBackPressed opened.
                case ON_BACK_PRESSED:
                    isBackPressed = false;
                    break;
                case CONNECT:
                    try {
                        // Skips the announcement while the socket server is marked running;
                        // connect() still applies its own isBroadcasted check.
                        if (!isSocketServerRunning) {
                            connect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The payload is a JSON object; a non-empty one replaces the media table, stores
                // each section's raw text, inserts movies one by one and music as one array,
                // parses the ads, closes the dialog, disconnects and refreshes the tabs.
                case PROCESS_CATALOGUE_DATA:
                    try {
                        String jsonCatalogue_String = ((String) msg.obj).trim();

                        JSONObject json = new JSONObject(jsonCatalogue_String);

                        if (json.length() > 0) {

                            // The table is cleared only for a non-empty reply, so "{}" keeps the
                            // rows already stored.
                            mMasterDB.delete_media_table_content();

                            if (json.has("Movies")) {
                                // getString on an array value returns its JSON text, which is what
                                // mCatalogue_details keeps.
                                mCatalogue_details.put("Movies", json.getString("Movies"));
                                JSONArray movies = json.getJSONArray("Movies");
                                if (movies != null && movies.length() > 0) {
                                    for (int i = 0; i < movies.length(); i++) {
                                        JSONObject movie = movies.getJSONObject(i);
                                        if (movie != null) {
                                            mMasterDB.insert_movie_details(movie);
                                        }
                                    }
                                }
                            } else {
                                mCatalogue_details.put("Movies", "");
                            }

                            if (json.has("Games")) {
                                mCatalogue_details.put("Games",
                                        json.getString("Games"));
                            } else {
                                mCatalogue_details.put("Games", "");
                            }


                            if (json.has("Books")) {
                                mCatalogue_details.put("Books",
                                        json.getString("Books"));
                            } else {
                                mCatalogue_details.put("Books", "");
                            }

                            if (json.has("Music")) {
                                mCatalogue_details.put("Music",
                                        json.getString("Music"));

                                JSONArray songs = json.getJSONArray("Music");
                                if (songs != null && songs.length() > 0) {
                                    // An empty music array is not inserted, and its entry is set
                                    // back to "".
                                    mMasterDB.insert_music_details(songs);
                                } else {
                                    mCatalogue_details.put("Music", "");
                                }

                            } else {
                                mCatalogue_details.put("Music", "");
                            }

                            if (json.has("ads")) {
                                // A missing section passes "", which processAdsAndStore ignores,
                                // so the earlier ads stay.
                                processAdsAndStore(json.getString("ads"));
                            } else {
                                processAdsAndStore("");
                            }

                            if (json.has("big_ads")) {
                                processBigAdsAndStore(json.getString("big_ads"));
                            } else {
                                processBigAdsAndStore("");
                            }


                            if (mDfoeDialog != null) {
                                if (mDfoeDialog.isShowing()) {
                                    mDfoeDialog.dismiss();
                                    mDfoeDialog.cancel();
                                    mDfoeDialog = null;
                                    mIsDownlaodWaitDialogShowing = false;
                                    mIsDownlaodProgressDialogShowing = false;
                                }
                            }

                            disconnect();
                            // The pager adapter returns POSITION_NONE, so this rebuilds every
                            // fragment, letting them reread the new data.
                            mViewPager.getAdapter().notifyDataSetChanged();
                            setupTabIcons();
                            Toast.makeText(MainActivity.this, "Download completed", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(MainActivity.this, "No data in the server", Toast.LENGTH_LONG).show();
                        }

                        // Marked downloaded even for an empty reply, so onCreate in this process
                        // will not start another download on its own.
                        isContentDownloaded = true;

                    } catch (JSONException e) {
                        // Both catch blocks drop the dialog and its flags and leave the download
                        // marked as not done.
                        isContentDownloaded = false;
                        e.printStackTrace();
                        if (mDfoeDialog != null)
                            mDfoeDialog.dismiss();

                        mDfoeDialog = null;
                        mIsDownlaodWaitDialogShowing = false;
                        mIsDownlaodProgressDialogShowing = false;
                    } catch (Exception e) {
                        isContentDownloaded = false;
                        e.printStackTrace();
                        if (mDfoeDialog != null)
                            mDfoeDialog.dismiss();

                        mDfoeDialog = null;
                        mIsDownlaodWaitDialogShowing = false;
                        mIsDownlaodProgressDialogShowing = false;
                    } finally {
                        // Runs in every outcome because tab labels come from setupTabIcons, not
                        // from the adapter.
                        setupTabIcons();
                    }

                    break;

                case ERROR_WHILE_DOWNLOADING:
                    // Closes the dialog only when it is showing, then always disconnects and marks
                    // the download as not done.
                    if (mDfoeDialog != null) {
                        if (mDfoeDialog.isShowing()) {
                            mDfoeDialog.dismiss();

                            mDfoeDialog = null;
                            mIsDownlaodProgressDialogShowing = false;
                            mIsDownlaodWaitDialogShowing = false;
                        }
                    }
                    disconnect();
                    Toast.makeText(MainActivity.this, "ERROR WHILE DOWNLOADING", Toast.LENGTH_SHORT).show();
                    isContentDownloaded = false;
                    break;

                case UPDATE_PROGRESSBAR:
                    try {
                        // The payload is a decimal percentage, so " 42 " sets 42; anything that is
                        // not a number raises an exception that is only logged.
                        String percentageString = ((String) msg.obj).trim();
                        if (mDfoeDialog != null) {
                            mDfoeDialog.setProgress(Integer.parseInt(percentageString));
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error while updating the progess status to progress dailog!!");
                        e.printStackTrace();
                    }
                    break;

                case SHOW_CATALOGUE_DOWNLOAD_DIALOG:
                    try {
                        String messageString = ((String) msg.obj).trim();
                        // Only opens when no dialog exists, so repeated messages keep the one
                        // already showing.
                        if (mDfoeDialog == null) {
                            showProgressBarDialog(messageString);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error while displaying catalogue download dialog!!");
                        e.printStackTrace();
                    }
                    break;

                case SHOW_UNZIP_DIALOG:
                    try {
                        String messageString = ((String) msg.obj).trim();
                        if (mDfoeDialog == null) {
                            showWaitDialog(messageString);
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Error while displaying unzip dialog!!");
                        e.printStackTrace();
                    }
                    break;

                case SHOW_TOAST:
                    try {
                        String toastMessage = ((String) msg.obj).trim();
                        // The message is toasted only if a dialog was showing, since closeDialog
                        // returns early otherwise; the connection is closed either way.
                        closeDialog(toastMessage);
                        disconnect();

                    } catch (Exception e) {
                        Log.e(TAG, "Error while downloading file!!");
                        e.printStackTrace();
                    }
                    break;

                case ALARM_5KM:
                    // The payload is "@"-separated with at least four fields: the third is the
                    // alarm label and the fourth the station, so "a@b@5KM@X" checks the 5KM alarm
                    // for X.
                    String content = ((String) msg.obj).trim();

                    String[] data = content.split("@");
                    Toast.makeText(getBaseContext(), content, Toast.LENGTH_LONG).show();

                    // A stored status of "1" means the alarm is on; for the "1KM" label the alarm
                    // fires when either the 5KM or the 10KM alarm of that station is on.
                    if (!data[2].equals("1KM")) {
                        String alrm_status = mMasterDB.get_alarm_status(data[2], data[3]);
                        if (alrm_status.equals("1")) {
                            // REORDER_TO_FRONT brings an existing alarm screen forward rather than
                            // stacking a new one.
                            startActivity(new Intent(MainActivity.this, AlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("alrm_type", data[2]).putExtra("alrm_station", data[3]));
                        }
                    } else {
                        String alrm_status_5km = mMasterDB.get_alarm_status("5KM", data[3]);
                        String alrm_status_10km = mMasterDB.get_alarm_status("10KM", data[3]);

                        if (alrm_status_5km.equals("1") || alrm_status_10km.equals("1")) {
                            startActivity(new Intent(MainActivity.this, AlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("alrm_type", data[2]).putExtra("alrm_station", data[3]));
                        }
                    }

                    break;

                case DISTANCE_UPDATE:
                    // The payload is "@"-separated; the fourth field is the place and the third
                    // the distance in kilometres.
                    String distance_data = ((String) msg.obj).trim();
                    String[] data_dis = distance_data.split("@");
                    calender = Calendar.getInstance();

                    String am_pm = "AM";
                    if (calender.get(Calendar.HOUR_OF_DAY) >= 12) {
                        am_pm = "PM";
                    }
                    // No zero padding, and Calendar.HOUR reads 0 at noon and midnight, so 14:05:09
                    // shows as "2:5:9 PM" and 12:30:00 as "0:30:0 PM".
                    String cur_time = calender.get(Calendar.HOUR) + ":" + calender.get(Calendar.MINUTE) + ":" + calender.get(Calendar.SECOND) + " " + am_pm;
                    ticker_txt.setText("Upcoming Place: " + data_dis[3] + "\t\tDistance: " + data_dis[2] + " KM \t\tUpdated At: " + cur_time);
                    // The same text is kept in ticker_value so onSaveInstanceState can restore it.
                    ticker_value = "Upcoming Place: " + data_dis[3] + "\t\tDistance: " + data_dis[2] + " KM \t\tUpdated At: " + cur_time;

                    break;
                case STEWARDSnSERVICEDETAILS:
                    String detailstrace = ((String) msg.obj).trim();
                    // The payload is two JSON arrays joined by "@": stewards first, then services;
                    // a parse error keeps the earlier arrays.
                    String[] editData = detailstrace.split("@");
                    try {
                        stewardDetailsJSON = new JSONArray(editData[0]);
                        servicesDetailsJSON = new JSONArray(editData[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case NEWSTEWARD:
                    String stewardDetails = ((String) msg.obj).trim();
                    try {
                        JSONObject jsonNewSteward = new JSONObject(stewardDetails);
                        boolean sameStewardFound = false;


                        // A new steward is appended only when the steward array already exists and
                        // no entry has the same steward_ip; before STEWARDSnSERVICEDETAILS arrives
                        // it is dropped.
                        if (stewardDetailsJSON != null) {
                            for (int i = 0; i < stewardDetailsJSON.length(); i++) {
                                try {
                                    if (stewardDetailsJSON.getJSONObject(i).getString("steward_ip").equals(jsonNewSteward.getString("steward_ip"))) {
                                        sameStewardFound = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!sameStewardFound) {
                            if (stewardDetailsJSON != null) {
                                stewardDetailsJSON.put(jsonNewSteward);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case WASHROOM_STATUS:
                    // 0 is occupied, anything else is vacant
                    int status = (int) msg.obj;
                    ActionMenuItemView actionMenuItemView = (ActionMenuItemView) mToolbar.findViewById(R.id.action_washroom_status);
                    if (status == 0) {
                        actionMenuItemView.setIcon(getResources().getDrawable(R.drawable.ic_restroom_occupied));
                    } else {
                        actionMenuItemView.setIcon(getResources().getDrawable(R.drawable.ic_restroom_free));
                        playNotificationSound();
                        Toast toast = Toast.makeText(mContext, "WashRoom is vacant Now !!!", Toast.LENGTH_LONG);
                        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                        v.setTextColor(Color.GREEN);
                        v.setTextSize(20);
                        v.setGravity(Gravity.CENTER_VERTICAL);
                        toast.show();
                    }
                    break;

                case GAME_THREAD_STOP:
                    // The old receiver is closed and interrupted only while alive, but a new one
                    // is started in every case.
                    if (ssgt != null && ssgt.isAlive()) {
                        ssgt.closeSocketConnection();
                        ssgt.interrupt();
                    }
                    ssgt = new ServerSocketGameCmdReceiverThread(MainActivity.this);
                    ssgt.start();

                    break;
                case GAME_JOIN_RESP:
                    // The payload is a JSON array of objects with client_name, client_IP and
                    // session_id; each becomes a three-item list in that order, which the chat
                    // room item click reads by index.
                    String rawGameResp = ((String) msg.obj).trim();
                    ArrayList<ArrayList<String>> players_name = new ArrayList<>();
                    try {
                        JSONArray jArray_players = new JSONArray(rawGameResp);

                        for (int i = 0; i < jArray_players.length(); i++) {
                            ArrayList<String> player = new ArrayList<>();
                            JSONObject jobj = (JSONObject) jArray_players.get(i);
                            player.add(jobj.getString("client_name"));
                            player.add(jobj.getString("client_IP"));
                            player.add(jobj.getString("session_id"));
                            players_name.add(player);
                        }
                        new ChatRoomAdapter(context, players_name);
                        // mChatRoomAdapter is the adapter built when the chat drawer item opened
                        // its room list.
                        mChatRoomAdapter.notifyData(players_name);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case CHAT_START:
                    mChatItemAdapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and above the service starts only with overlay permission;
                        // otherwise the settings screen opens with the chat request code and
                        // onActivityResult resumes from there.
                        if (checkOverlayPermission(ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE + 1)) {
                            Intent myIntent = new Intent(context, ChatService.class);
                            startService(myIntent);

                        }
                    } else {
                        Intent myIntent = new Intent(context, ChatService.class);
                        startService(myIntent);
                    }
                    break;

                // Stops the chat service and resets the peer to the no-chat values that
                // showJoinChatDialog tests.
                case CHAT_STOP:
                    Toast.makeText(mContext, "Chat Disconnected ", Toast.LENGTH_SHORT).show();
                    Intent j = new Intent(context, ChatService.class);
                    stopService(j);
                    chatingClientIp = "0";
                    chatingSessionId = "0";
                    chatingClientName = "Guest";
                    break;
                case CHAT_MESSAGE_NEW:
                    mChatItemAdapter.notifyDataSetChanged();
                    break;

                // Resets the peer like CHAT_STOP but leaves the service running and lets the chat
                // adapter show the disconnect notice.
                case CHAT_STOP_ALERT:
                    chatingClientIp = "0";
                    chatingSessionId = "0";
                    chatingClientName = "Guest";
                    mChatItemAdapter.chatDisConnectedAlert();
                    break;

            }
        }

    }

    /**
     * On confirm the result activity opens with the received result text and viewResult false.
     */
    private void showPowerBallMsg(final String result_fs) {
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("Power Ball")
                .setContentText("Power ball drawn started !")
                .setConfirmText("Start")

                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog alertDialog) {
                        alertDialog.dismiss();
                        Intent mIntent = new Intent(MainActivity.this, PowerBallResultActivity1.class);
                        mIntent.putExtra("result", result_fs);
                        mIntent.putExtra("viewResult", false);
                        startActivity(mIntent);

                    }
                });
        sDialog.show();

    }

    /**
     * The request is "@@"-separated with at least five fields: the third is the requester's
     * address, the fourth its name and the fifth the session id. Allowing tells any current peer
     * to stop, answers the requester with this device's address, name and the same session,
     * records the new peer and starts chat.
     */
    private void showJoinChatDialog(final String data) {
        final String[] subdata = data.split("@@");
        final String name = PreferenceManager.getDefaultSharedPreferences(this).getString("name", "Guest");
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(subdata[3] + " is Requesting to join Your chat Room. ");
        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "0" marks no open chat, so a stop message goes only to a real previous peer.
                if (!chatingClientIp.equals("0")) {
                    SendMessageThread newChat = new SendMessageThread(mContext, chatingClientIp, "stopChat@@", -1, false);
                    newChat.setPriority(Thread.MAX_PRIORITY);
                    newChat.start();
                }
                // Reply format: "chatJoinResToCoPassenger@@chat@@" then own address, own name and
                // the requester's session id, all joined by "@@".
                String message = "chatJoinResToCoPassenger@@chat@@" + NetworkUtils.getIPAddress() + "@@" + name + "@@" + subdata[4];
                SendMessageThread newChat = new SendMessageThread(mContext, subdata[2], message, -1, false);
                newChat.setPriority(Thread.MAX_PRIORITY);
                newChat.start();

                chatingClientIp = subdata[2];
                chatingClientName = subdata[3];
                chatingSessionId = subdata[4];

                mTaskHandler.sendEmptyMessage(TaskHandler.CHAT_START);
            }
        });

        builder.setNeutralButton("Deny", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        builder.show();
    }


    /**
     * Runs on the Timer's own thread, which is why checkWifiAndDownLoadContent posts its toast
     * through runOnUiThread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // rebroadcast until content sync starts or the broadcast budget runs out
            if (!MainActivity.isContentSyncStarted) {
                // Clearing the flag lets connect() send one new announcement on each tick.
                isBroadcasted = false;
                checkWifiAndDownLoadContent();
                // After the fifteenth tick the timer is cancelled, so announcements stop even if
                // no server replied.
                MainActivity.numberOfRemaningBroadcast--;
                if (MainActivity.numberOfRemaningBroadcast <= 0) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                }
            } else {
                // Cancel the timer once content sync has started
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }
        }
    }

    /**
     * Null or empty text is ignored and a parse error is only printed; in both cases the earlier
     * array stays.
     */
    public void processAdsAndStore(String jsonAdsString) {
        try {
            if (jsonAdsString != null && !jsonAdsString.equalsIgnoreCase("")) {
                jsonAdsArray = new JSONArray(jsonAdsString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rules as processAdsAndStore, for the big ads array.
     */
    public void processBigAdsAndStore(String jsonAdsString) {
        try {
            if (jsonAdsString != null && !jsonAdsString.equalsIgnoreCase("")) {
                jsonBigAdsArray = new JSONArray(jsonAdsString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // Null passes through; "O'Neil" becomes "O''Neil", so the value cannot close the quoted
        // literal early.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Filter dialog for the current tab: the left list holds the tab's categories, a click loads
     * that column's distinct values into the right list, and Save turns the checked values of
     * every category into LIKE clauses for the database.
     */
    public void getMediaFilterDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.media_filter_activity);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        Point outSize = new Point();
        mDisplay.getSize(outSize);
        // Full width and full height less 30 pixels.
        int width = outSize.x;
        int height = outSize.y - 30;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        // set the custom dialog components - text, image and button


        ListView listView = (ListView) dialog.findViewById(R.id.media_category_filter);
        final ListView listView1 = (ListView) dialog.findViewById(R.id.media_detils_filter);
        final SearchView mSearchView = (SearchView) dialog.findViewById(R.id.searchView);
        Button BTN_save = (Button) dialog.findViewById(R.id.button_OK);
        Button BTN_cancel = (Button) dialog.findViewById(R.id.button_Cancel);
        Button BTN_reset = (Button) dialog.findViewById(R.id.button_Reset);

        final int tabPosition = mTabLayout.getSelectedTabPosition();
        String[] mediaFilterCategory = null;

        // Tab 0 is movies and tab 1 music, matching setupViewPager; the FAB only opens this dialog
        // for those two tabs.
        if (tabPosition == 0) {
            mediaFilterCategory = ParamDefaults.MOVIE_FILTER_CATEGORY;
            media_table_name = "movie_details";
        } else if (tabPosition == 1) {
            mediaFilterCategory = ParamDefaults.MUSIC_FILTER_CATEGORY;
            media_table_name = "music_details";

        }

        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mediaFilterCategory));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {


                // Maps the clicked position to a database column and the matching slot in the
                // checked-status lists: movie positions 0 to 2 give slots 0 to 2 and music
                // positions 0 to 4 give slots 3 to 7.
                if (tabPosition == 0) {
                    media_table_name = "movie_details";
                    if (position == 0) {
                        media_columName_inDB = "type_language_of_movie";
                        filterCategoryID = 0;
                    } else if (position == 1) {
                        media_columName_inDB = "actor_actress_of_movie";
                        filterCategoryID = 1;
                    } else if (position == 2) {
                        media_columName_inDB = "director_of_movie";
                        filterCategoryID = 2;
                    }

                } else if (tabPosition == 1) {
                    media_table_name = "music_details";
                    if (position == 0) {
                        media_columName_inDB = "type_audio_video_of_music";
                        filterCategoryID = 3;
                    } else if (position == 1) {
                        media_columName_inDB = "type_language_of_music";
                        filterCategoryID = 4;
                    } else if (position == 2) {
                        media_columName_inDB = "actor_actress_of_music";
                        filterCategoryID = 5;
                    } else if (position == 3) {
                        media_columName_inDB = "singer_of_music";
                        filterCategoryID = 6;
                    } else if (position == 4) {
                        media_columName_inDB = "movie_from";
                        filterCategoryID = 7;
                    }
                }
                // Every distinct value starts unchecked; the adapter is given filterCategoryID,
                // the slot the Save handler reads checked values from.
                String[] data = mMasterDB.getDistinctMediaValues(media_table_name, media_columName_inDB);
                final ArrayList<MediaFilterPojo> inputObject = new ArrayList<>();

                for (int i = 0; i < data.length; i++) {

                    MediaFilterPojo pojo = new MediaFilterPojo();
                    pojo.setName(data[i]);
                    pojo.setChecked_status(false);
                    inputObject.add(pojo);
                }

                adapter1 = new MediaFilterAdapter(((Activity) mContext), inputObject, filterCategoryID);
                adapter1.notifyDataSetChanged();
                setupTabIcons();
                listView1.setAdapter(adapter1);


                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String s) {
                        // Each keystroke narrows the values list through the adapter's Filter.
                        adapter1.getFilter().filter(s);
                        return false;
                    }
                });

                listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos,
                                            long id) {

                    }
                });

            }
        });
        dialog.show();
        BTN_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        BTN_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any filter on the current tab's table and rebuilds the fragments so they
                // show the full list again.
                mMasterDB.resetMediaJSON_OnFilter(media_table_name);
                mViewPager.getAdapter().notifyDataSetChanged();
                setupTabIcons();
                dialog.dismiss();


            }
        });

        // Builds one clause per entry of ParamDefaults.mediaFilterColum_name. Checked values are
        // ORed as LIKE tests, so column c with "A" and "B" checked gives "c LIKE '%A%' OR c LIKE
        // '%B%'". A category with nothing checked matches all of its values instead.
        BTN_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                media_filter_catNval.clear();
                String row_column_name = "";

                int moviesFilter = ParamDefaults.MOVIE_FILTER_CATEGORY.length;
                int musicFilter = ParamDefaults.MUSIC_FILTER_CATEGORY.length;

                ArrayList<String> filterdList = new ArrayList<>();
                // When the values adapter has no list yet, nothing is saved and the dialog just
                // closes.
                if (MediaFilterAdapter.mMediaFilterpojo == null) {
                    dialog.dismiss();
                    return;
                }
                for (int i = 0; i < ParamDefaults.mediaFilterColum_name.length; i++) {

                    ArrayList<MediaFilterPojo> pojoList = media_filter_categories_checkedStatus.get(i);
                    // tempRowColum starts as this prefix, so still equalling it afterwards means
                    // no value was appended.
                    row_column_name = ParamDefaults.mediaFilterColum_name[i] + " LIKE ";

                    String tempRowColum = row_column_name;
                    boolean isFirst = false;
                    for (int j = 0; j < pojoList.size(); j++) {

                        MediaFilterPojo pojo = pojoList.get(j);

                        if (pojo.isChecked_status()) {
                            if (!isFirst) {
                                tempRowColum = tempRowColum + "'%" + escapeSqlLiteral(pojo.getName()) + "%'";
                                isFirst = true;
                            } else {
                                tempRowColum = tempRowColum + " OR " + row_column_name + "'%" + escapeSqlLiteral(pojo.getName()) + "%'";
                            }
                        }
                    }

                    // nothing checked in this category: match every value
                    if (tempRowColum.equals(row_column_name)) {
                        // An empty slot means the category was never opened, so every distinct
                        // value is read from its table; otherwise every value in the slot is used,
                        // checked or not.
                        if (pojoList.size() == 0) {
                            String tableName = null;


                            // The first MOVIE_FILTER_CATEGORY.length columns belong to the movie
                            // table and the next MUSIC_FILTER_CATEGORY.length to the music table.
                            if (i < moviesFilter) {
                                tableName = "movie_details";
                            } else if (i < moviesFilter + musicFilter) {
                                tableName = "music_details";
                            }
                            String[] tempData = mMasterDB.getDistinctMediaValues(tableName, ParamDefaults.mediaFilterColum_name[i]);
                            for (int j = 0; j < tempData.length; j++) {
                                if (!isFirst) {
                                    tempRowColum = tempRowColum + "'%" + escapeSqlLiteral(tempData[j]) + "%'";
                                    isFirst = true;
                                } else {
                                    tempRowColum = tempRowColum + " OR " + row_column_name + "'%" + escapeSqlLiteral(tempData[j]) + "%'";
                                }
                            }

                        } else {
                            for (int j = 0; j < pojoList.size(); j++) {

                                MediaFilterPojo pojo = pojoList.get(j);
                                if (!isFirst) {
                                    tempRowColum = tempRowColum + "'%" + escapeSqlLiteral(pojo.getName()) + "%'";
                                    isFirst = true;
                                } else {
                                    tempRowColum = tempRowColum + " OR " + row_column_name + "'%" + escapeSqlLiteral(pojo.getName()) + "%'";
                                }
                            }
                        }
                    }

                    if (media_filter_catNval.containsKey(ParamDefaults.mediaFilterColum_name[i])) {
                        media_filter_catNval.remove(ParamDefaults.mediaFilterColum_name[i]);

                    }

                    filterdList.add(tempRowColum);
                    media_filter_catNval.put(ParamDefaults.mediaFilterColum_name[i], tempRowColum);
                }

                String[] temp_arry = new String[filterdList.size()];
                filterdList.toArray(temp_arry);

                // Applies the clauses to the table of the tab the dialog was opened on.
                mMasterDB.updateMediaJSON_OnFilter(media_table_name, media_columName_inDB, temp_arry);

                // Clears only the current table's slots, so the other tab's checked values are
                // kept.
                if (media_table_name.equals("movie_details")) {
                    media_filter_categories_checkedStatus.set(0, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(1, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(2, new ArrayList<MediaFilterPojo>());
                } else if (media_table_name.equals("music_details")) {
                    media_filter_categories_checkedStatus.set(3, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(4, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(5, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(6, new ArrayList<MediaFilterPojo>());
                    media_filter_categories_checkedStatus.set(7, new ArrayList<MediaFilterPojo>());
                }
                mViewPager.getAdapter().notifyDataSetChanged();
                setupTabIcons();
                dialog.dismiss();


            }
        });
    }

    public void rate_the_app() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_activity);
        // Not cancelable, so the submit button is the only way to close it.
        dialog.setCancelable(false);
        Button rateBtn = (Button) dialog.findViewById(R.id.rating_submit);
        dialog.show();
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // A manual sync clears content and state, then runs the same discovery path as
            // startup.
            case R.id.action_sync:
                resetAll();
                checkWifiAndDownLoadContent();
                return true;
            case R.id.action_washroom_status:
                // The washroom check needs a known server address, which is set only after a
                // broadcast reply or a restore.
                if (mServerIpaddress != null && !mServerIpaddress.isEmpty()) {
                    sendBathRoomVacentReq();
                } else {
                    Toast.makeText(this, "Please connect with server ! ", Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.action_alarm:
                if (stewardDetailsJSON != null) {
                    if (stewardDetailsJSON.length() > 0) {
                        sendCustumRequestToStewardDialog();
                    } else {
                        Toast.makeText(this, "No stewards Connected...\nPls try after Sometime...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "No stewards Connected...\nPls try after Sometime...", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.rate_us:
                rate_the_app();
                // Breaks out to the final super call rather than returning true.
                break;

            case R.id.action_water_req:
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String seat = prefs.getString("seat_number", "");
                String mobile = prefs.getString("mobile_number", "");
                // Service request format: "serviceRequest@" then the type, seat, name, mobile and
                // own address, joined by "@", sent to every known steward.
                String message = "serviceRequest@water@" + seat + "@" + prefs.getString("name", "") + "@" + mobile + "@" + NetworkUtils.getIPAddress();
                sendRequestToStewards(true, message, null);

                return true;

            case R.id.action_blanket_req:
                prefs = PreferenceManager.getDefaultSharedPreferences(this);
                seat = prefs.getString("seat_number", "");
                mobile = prefs.getString("mobile_number", "");
                message = "serviceRequest@blanket@" + seat + "@" + prefs.getString("name", "") + "@" + mobile + "@" + NetworkUtils.getIPAddress();

                sendRequestToStewards(true, message, null);
                return true;
            case R.id.action_settings:
                return super.onOptionsItemSelected(item);

            case R.id.contact_us:
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@mail.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, "ICE");
                i.putExtra(Intent.EXTRA_TEXT, "your_text");
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With broadcast true the message goes to the steward_ip of each entry, an empty address if
     * the entry lacks it, with one toast per steward; otherwise it goes to singleIP alone. Both
     * use the constructor overload that takes 6669 after the address.
     */
    public void sendRequestToStewards(boolean broadcast, String message, String singleIP) {
        if (stewardDetailsJSON != null) {
            if (stewardDetailsJSON.length() > 0) {
                if (broadcast) {
                    for (int i = 0; i < stewardDetailsJSON.length(); i++) {
                        String steward_ip = "";
                        try {
                            steward_ip = stewardDetailsJSON.getJSONObject(i).getString("steward_ip");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SendMessageThread sendMessageThread = new SendMessageThread(this, steward_ip, 6669, message, -1, false);
                        sendMessageThread.start();
                        Toast.makeText(this, "Request Sent to Stewards...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    SendMessageThread sendMessageThread = new SendMessageThread(this, singleIP, 6669, message, -1, false);
                    sendMessageThread.start();
                }
            } else {
                Toast.makeText(this, "No stewards Connected...\nPls try after Sometime...", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "No stewards Connected...\nPls try after Sometime...", Toast.LENGTH_LONG).show();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.nav_bathroomvacant) {
            if (mServerIpaddress != null && !mServerIpaddress.isEmpty()) {
                sendBathRoomVacentReq();
            } else {
                Toast.makeText(this, "Please connect with server ! ", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_order_food) {
            startActivity(new Intent(this, FoodCategeriesActivity.class));
        } else if (id == R.id.nav_chat) {

            // Opens the chat room list with one placeholder row until GAME_JOIN_RESP replaces it,
            // then asks the server for the rooms with gameReqJoin.
            final String name = PreferenceManager.getDefaultSharedPreferences(mContext).getString("name", "Guest");
            ArrayList<ArrayList<String>> players_name = new ArrayList<>();

            ArrayList<String> data = new ArrayList<>();
            data.add("loading");
            data.add("10.0.0.0");
            players_name.add(data);
            final Dialog dialog_existing_chatRoom = new Dialog(context);
            dialog_existing_chatRoom.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_existing_chatRoom.setContentView(R.layout.dialog_existing_chat_room_layout);

            chatRoomList = (ListView) dialog_existing_chatRoom.findViewById(R.id.chat_room_list);
            ImageView create_chat_room = (ImageView) dialog_existing_chatRoom.findViewById(R.id.create_chat_room);

            mChatRoomAdapter = new ChatRoomAdapter(mContext, players_name);
            chatRoomList.setAdapter(mChatRoomAdapter);

            chatRoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ArrayList<String> data = (ArrayList<String>) parent.getAdapter().getItem(position);
                    // Rooms hosted at this device's own address are refused, so a user cannot join
                    // their own room.
                    if (!data.get(1).equals(NetworkUtils.getIPAddress())) {
                        // Join request format: "chatJoinReqToCoPassenger@@chat@@" then own
                        // address, name and the room's session id; the host answers through
                        // showJoinChatDialog.
                        String message = "chatJoinReqToCoPassenger@@chat@@" + NetworkUtils.getIPAddress() + "@@" + name + "@@" + data.get(2);
                        SendMessageThread newChat = new SendMessageThread(context, data.get(1), message, -1, false);
                        newChat.setPriority(Thread.MAX_PRIORITY);
                        newChat.start();
                        dialog_existing_chatRoom.dismiss();
                    } else {
                        Toast.makeText(mContext, "Own Room : Please Select Others", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            create_chat_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Room creation asks the server directly, so it needs mServerIpaddress to be
                    // set.
                    String message = "gameReqNew@@chat@@" + NetworkUtils.getIPAddress() + "@@" + name;
                    SendMessageThread newChat = new SendMessageThread(context, mServerIpaddress, message, -1, false);
                    newChat.setPriority(Thread.MAX_PRIORITY);
                    newChat.start();

                    dialog_existing_chatRoom.dismiss();

                }
            });

            dialog_existing_chatRoom.show();

            // Sent after the dialog is shown, so the room list is ready when the reply arrives as
            // GAME_JOIN_RESP.
            String message = "gameReqJoin@@chat@@" + NetworkUtils.getIPAddress() + "@@" + name;
            SendMessageThread newChat = new SendMessageThread(context, mServerIpaddress, message, -1, false);
            newChat.setPriority(Thread.MAX_PRIORITY);
            newChat.start();


        } else if (id == R.id.nav_custom_req) {
            sendCustumRequestToStewardDialog();
        } else if (id == R.id.nav_station_alarm) {
            alarm_dialog();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reuses mFileSeverThread so a later disconnect() can close this request's socket too.
     */
    private void sendBathRoomVacentReq() {
        String message = "requestWashroomStatus@" + NetworkUtils.getIPAddress();
        mFileSeverThread = new SendMessageThread(this, mServerIpaddress, message, -1, false);
        mFileSeverThread.start();
        Toast.makeText(this, "Checking...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Custom steward request dialog: an optional serving time from a 24-hour picker and free text,
     * sent to every known steward.
     */
    private void sendCustumRequestToStewardDialog() {
        final Dialog dialog = new DfoeCustomDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setContentView(R.layout.custom_message_layout);
        dialog.show();
        final TextView custom_reqServing_time = (TextView) dialog.findViewById(R.id.custom_reqServing_time);
        final EditText custom_message_text = (EditText) dialog.findViewById(R.id.custom_message_text);
        Button custom_message_send = (Button) dialog.findViewById(R.id.custom_message_send);
        custom_reqServing_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Time
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {

                                // No zero padding, so 9:05 shows as "9:5"; the text is sent
                                // exactly as shown.
                                custom_reqServing_time.setText(hourOfDay + ":" + minute);
                            }
                        }, mHour, mMinute, true);
                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();

                Toast.makeText(getApplicationContext(), "Please set servining Time", Toast.LENGTH_SHORT).show();
            }
        });
        custom_message_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                String seat = prefs.getString("seat_number", "");
                String mobile = prefs.getString("mobile_number", "");
                // Same layout as the water and blanket requests with "custom", plus the message
                // text and serving time as two extra "@" fields.
                String message = "serviceRequest@custom@" + seat + "@" + prefs.getString("name", "") + "@" + mobile + "@" + NetworkUtils.getIPAddress() + "@" + custom_message_text.getText().toString() + "@" + custom_reqServing_time.getText().toString();

                sendRequestToStewards(true, message, null);
                Toast.makeText(getApplicationContext(), "Your Service Request had been Sent...", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the toolbar as the action bar without a title, wires the drawer toggle, and fills the
     * drawer header from saved preferences, leaving the layout's default text for empty values.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        //setting ShowTitle false
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.action_settings, R.string.action_search);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hView = navigationView.inflateHeaderView(R.layout.nav_header_main);
        nameTVNav = (TextView) hView.findViewById(R.id.drawerViewName);
        mobileTVNav = (TextView) hView.findViewById(R.id.drawerViewMobileNo);
        TextView seat_number = (TextView) hView.findViewById(R.id.textViewDrawerViewSeatNumber);
        mailTVNav = (TextView) hView.findViewById(R.id.drawerViewMail);

        Utilities.setScaledImage(this, (ImageView) hView.findViewById(R.id.imageViewDrawerViewGuest), R.drawable.icon_guest);

        // Also assigns the static prefs, which onCreate sets again right after.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            String seat = prefs.getString("seat_number", "");
            String mobile = prefs.getString("mobile_number", "");
            String name = prefs.getString("name", "");
            String mail = prefs.getString("mail_id", "");
            if (name != null && name.length() > 0) {
                nameTVNav.setText(name);
            }
            if (mobile != null && mobile.length() > 0) {
                mobileTVNav.setText(mobile);
            }

            if (seat != null && seat.length() > 0) {
                seat_number.setText(seat);
            }
            if (mail != null && mail.length() > 0) {
                mailTVNav.setText(mail);
            }

        }


    }

    /**
     * The main pager holds three fragments, and an offscreen limit of 2 keeps all of them alive;
     * the header pager's three labels are kept in step with it by two listeners that copy each
     * other's page index.
     */
    private void initViewPagerAndTabs() {
        mViewPager = findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(2);

        setupViewPager(mViewPager);
        mTabLayout = findViewById(R.id.tabs);

        mTabLayout.setupWithViewPager(mViewPager);

        setupTabIcons();


        headerVP = findViewById(R.id.headerVP);

        // HEADER VIEWPAGER SETTING
        CustomPagerAdapter pagerAdapterNew = new CustomPagerAdapter(this);
        headerVP.setAdapter(pagerAdapterNew);

        // HEADER VIEW PAGER CALLBACKS
        headerVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //Set the current position of the Cover Pages
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                headerVP.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        CircleIndicator indicator = findViewById(R.id.indicator);
        // The dot indicator follows the main pager, not the header.
        indicator.setViewPager(mViewPager);

    }


    /**
     * The adapter's titles are null, and TabLayout rebuilds its tabs from them whenever the
     * adapter is notified, so this is called after each refresh to put the labels back.
     */
    private void setupTabIcons() {

        if (mTabLayout != null) {
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                switch (i) {
                    case 0:
                        mTabLayout.getTabAt(i).setText("Movies");
                        break;
                    case 1:
                        mTabLayout.getTabAt(i).setText("Songs");
                        break;
                    case 2:
                        mTabLayout.getTabAt(i).setText("Games");
                        break;
                    case 3:
                }
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Fragment order fixes the tab indexes: 0 movies, 1 music, 2 games, which the filter
        // dialog relies on.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new MoviesFragment(), "Movies");
        adapter.addFrag(new SongsFragment(), "Music");
        adapter.addFrag(new GamesFragment(), "Games");
        viewPager.setAdapter(adapter);

    }


    // HEADER viewpager class
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Always three header pages, matching the three fragments in the main pager.
         */
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object is the root inflated in instantiateItem, so pager_item must have a
            // LinearLayout root or this cast fails.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
            TextView textView = (TextView) itemView.findViewById(R.id.pageNameTV);
            switch (position) {
                case 0:
                    textView.setText("Movies");
                    break;
                case 1:
                    textView.setText("Music");
                    break;
                case 2:
                    textView.setText("Games");
                    break;
                case 3:
                    break;
            }
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    // VIEWPAGER ADAPTER CLASS
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: addFrag appends to both, so index i holds a fragment and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager every page changed, so notifyDataSetChanged recreates
            // all fragments.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles here; setupTabIcons writes the labels instead.
            return null;
        }
    }

    /**
     * Returns "mobileData", "wifi", "noNetwork", or "" for other network types; onCreate ignores
     * the result. On mobile data it also asks for a cellular network with internet and binds the
     * process to it once available.
     */
    private String checkNetworkStatus(Context context) {

        String networkStatus = "";


        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // connected to a network

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to mobile data

                Toast.makeText(context, activeNetwork.getTypeName(),
                        Toast.LENGTH_SHORT).show();

                connMgr.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);


                    connMgr.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {

                        @Override
                        public void onAvailable(Network network) {
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                                ConnectivityManager.setProcessDefaultNetwork(network);
                        }

                    });
                } else {
                    try {
                        Method method = connMgr.getClass().getMethod(
                                "startUsingNetworkFeature", int.class, String.class);
                        // Before Lollipop the hidden startUsingNetworkFeature is called by
                        // reflection; its result is unused and any failure is ignored.
                        int result = (int) method.invoke(connMgr, ConnectivityManager.TYPE_MOBILE, "enableHIPRI");

                    } catch (Exception e) {
                        // show error
                    }
                }

                networkStatus = "mobileData";

            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                networkStatus = "wifi";
            }

        } else {
            // not connected to any network
            networkStatus = "noNetwork";
        }

        return networkStatus;
    }


    private void playNotificationSound() {
        // The sound is looked up by resource name at run time, and each player releases itself
        // when playback completes.
        int id = getResources().getIdentifier("washroom_indicator", "raw", getPackageName());
        MediaPlayer mp = MediaPlayer.create(this, id);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Row adapter over alStationName itself, so check-box changes land in the list that Save
     * writes out.
     */
    private class StationNameListCustomAdapter extends ArrayAdapter<CurrentTrainAlarmPojo> {

        public StationNameListCustomAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, alStationName);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            Log.v("ConvertView", String.valueOf(position));
            // New rows build a ViewHolder and their listeners once; recycled rows reuse both
            // through the view tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.alarm_list_custom, null);

                holder = new ViewHolder();
                holder.textView_station_name = (TextView) convertView.findViewById(R.id.textView_station_name);
                holder.arrival_time = (TextView) convertView.findViewById(R.id.arrival_time);
                holder.checkBox_5km = (CheckBox) convertView.findViewById(R.id.checkBox_5km);
                holder.checkBox_10km = (CheckBox) convertView.findViewById(R.id.checkBox_10km);

                convertView.setTag(holder);

                holder.checkBox_5km.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The box's tag is set each time the row is bound, so a recycled row
                        // updates the station it currently shows.
                        CurrentTrainAlarmPojo contact = (CurrentTrainAlarmPojo) cb.getTag();

                        contact.setSelected5Km(cb.isChecked());
                        // The station object was already changed in place; indexOf finds it by
                        // equals and puts it back in the same slot.
                        alStationName.set(alStationName.indexOf(contact), contact);
                    }
                });

                holder.checkBox_10km.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        CurrentTrainAlarmPojo contact_10km = (CurrentTrainAlarmPojo) cb.getTag();

                        contact_10km.setSelected10Km(cb.isChecked());
                        alStationName.set(alStationName.indexOf(contact_10km), contact_10km);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CurrentTrainAlarmPojo station = alStationName.get(position);
            holder.textView_station_name.setText((position + 1) + ". " + station.getStationName());
            holder.arrival_time.setText("Arrival Time :- " + station.getArrival_time());
            // The first station shows no alarm boxes, though its row is still listed.
            if (position == 0) {
                holder.checkBox_5km.setVisibility(View.INVISIBLE);
                holder.checkBox_10km.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox_5km.setVisibility(View.VISIBLE);
                holder.checkBox_10km.setVisibility(View.VISIBLE);
            }
            holder.checkBox_5km.setChecked(station.isSelected5Km());
            holder.checkBox_5km.setTag(station);
            holder.checkBox_10km.setChecked(station.isSelected10Km());
            holder.checkBox_10km.setTag(station);

            // Records the row's 5 km flag only when the row is drawn, so rows never scrolled into
            // view keep false.
            _5km_alarm[position] = station.isSelected5Km();

            return convertView;

        }

        /**
         * Cached row views so getView skips findViewById on recycled rows.
         */
        public class ViewHolder {

            TextView textView_station_name;
            TextView arrival_time;
            CheckBox checkBox_5km, checkBox_10km;

        }
    }

}
