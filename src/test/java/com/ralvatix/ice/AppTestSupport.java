package com.ralvatix.ice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvatix.ice.contentprovider.MasterDB;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.ServerSocketGameCmdReceiverThread;
import com.ralvatix.ice.utilities.ParamDefaults;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: free space, the storage permission, a user and the discovery address. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A phone on Wi-Fi with 400 MB free, the storage permission granted and discovery sent to the given address. */
    public static Application phone(String broadcastAddress) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // MasterDB keeps its first helper for the process; each test has a fresh data folder
            Field instance = MasterDB.class.getDeclaredField("masterDB");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 100000, 100000);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the host's MediaPlayer plays any file as one second of media
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ParamDefaults.BROADCAST_ADDRESS_KEY, broadcastAddress).commit();
        return app;
    }

    /** A phone whose user is already registered. */
    public static Application registeredPhone(String broadcastAddress) {
        Application app = phone(broadcastAddress);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("name", "Asha").putString("mobile_number", "9876543210").commit();
        return app;
    }

    /** Starts the main screen and waits until the train's server has delivered the catalogue. */
    public static MainActivity startOnTrain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pumpUntil(() -> MainActivity.isContentDownloaded, 30000);
        return main;
    }

    /**
     * The main screen goes away: its game and chat command receiver stops and frees port 7777, and
     * its rebroadcast timer stops, as when the phone ends the app, so it opens no new listener.
     */
    public static void leave(MainActivity main) {
        try {
            Field receiver = MainActivity.class.getDeclaredField("ssgt");
            receiver.setAccessible(true);
            ((ServerSocketGameCmdReceiverThread) receiver.get(main)).stopTheThreadGameCmdReceiver();
            Field timer = MainActivity.class.getDeclaredField("mTimer");
            timer.setAccessible(true);
            Timer rebroadcast = (Timer) timer.get(main);
            if (rebroadcast != null) {
                rebroadcast.cancel();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        main.disconnect();
    }

    /** The grid of the main screen's fragment of that type, laid out so that its tiles are bound; null before its view exists. */
    public static RecyclerView grid(MainActivity main, Class<? extends Fragment> type, int gridId) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView grid = fragment.getView().findViewById(gridId);
                grid.measure(0, 0);
                grid.layout(0, 0, 1080, 8000);
                return grid;
            }
        }
        return null;
    }

    /** The names the grid's tiles show. */
    public static List<String> gridNames(MainActivity main, Class<? extends Fragment> type, int gridId) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid(main, type, gridId);
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.filePath)).getText().toString());
        }
        return names;
    }

    /** Waits for the next activity the app starts, which must be of that type, and returns its intent. */
    public static Intent started(Application app, Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        pumpUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0] + " instead of " + type.getName());
        }
        return started[0];
    }

    /** The next activity the app starts, which must be of that type, built and shown by the host. */
    public static <T extends Activity> T next(Application app, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(app, type)).setup().get();
    }

    /** Idles the main looper with a real clock until the condition holds. */
    public static void pumpUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long waited = 0; !condition.getAsBoolean(); waited += 10) {
            if (waited > timeoutMs) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
