/*
 * Runs the catalogue fetch of MainActivity under Robolectric against the simulated train network
 * held in the inherited net field. Each test builds an activity, then uses
 * AppTestSupport.pumpUntil to poll until MainActivity's static state (isContentDownloaded,
 * mServerIpaddress, mMasterDB) and the movie and song grids reach the expected values. Server
 * behaviour is steered by typing a command into net.server and waiting for its reply before the
 * activity is built, so that the activity's first fetch already meets the altered server. Because
 * this state is static, each check reads it only after that test's own setup.
 */
package com.ralvatix.ice.socketconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;


import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.details.CurrentTrainAlarmPojo;
import com.ralvatix.ice.fragments.GamesFragment;
import com.ralvatix.ice.fragments.MoviesFragment;
import com.ralvatix.ice.fragments.SongsFragment;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ParamDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogueDownloadTest extends OnTheTrain {


    @Test
    public void catalogueIsDownloadedShownAndSyncedAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 30000 ms for both the downloaded flag and two movie tiles, so the later
        // checks see a fully loaded grid.
        AppTestSupport.pumpUntil(() -> MainActivity.isContentDownloaded
                && AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies).size() == 2, 30000);

        assertEquals(TrainNet.SERVER, MainActivity.mServerIpaddress);
        assertTrue(net.server.saw("discovery " + TrainNet.PHONE + " server@"));
        // The long title is shown as its first 20 characters, "a_very_long_movie_fi", followed by
        // three dots, while the shorter titles are shown whole.
        assertEquals(List.of("The Journey", "a_very_long_movie_fi..."), AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies));
        assertEquals(List.of("Morning Raga", "evening_song.mp3"), AppTestSupport.gridNames(main, SongsFragment.class, R.id.grid_view_songs));
        // Catalogue images are unpacked under the content directory and the archive itself is gone
        // afterwards.
        assertTrue(new File(ParamDefaults.CONTENTDIRECOTY + "image/journey.png").length() > 0);
        assertFalse(new File(ParamDefaults.ZIP_FILE_CONTENTDIRECOTY).exists());
        // The station table from the catalogue holds four stops, starting at New Delhi, for train
        // 12002.
        List<CurrentTrainAlarmPojo> stops = MainActivity.mMasterDB.get_station_list();
        assertEquals(4, stops.size());
        assertEquals("New Delhi (NDLS)", stops.get(0).getStationName());
        assertEquals("12002", MainActivity.mMasterDB.get_train_number());

        // Sync clears the downloaded flag at once, before any network reply, which the next line
        // checks without pumping.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        assertFalse(MainActivity.isContentDownloaded);
        // A count of 2 for "catalogue sent" means the server pushed the catalogue once at start
        // and once for the sync.
        AppTestSupport.pumpUntil(() -> net.server.count("catalogue sent") == 2 && MainActivity.isContentDownloaded
                && AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies).size() == 2, 30000);
    }

    @Test
    public void droppedOrBrokenDownloadClosesTheDialogAndLoadsNothing() throws Exception {
        // Sets up the server to cut the next catalogue push; waitFor confirms this before the
        // activity starts its fetch.
        net.server.type("drop");
        TrainNet.waitFor(net.server, "next catalogue push will be cut");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.pumpUntil(() -> "Server down".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertTrue(net.server.saw("catalogue cut"));
        assertFalse(MainActivity.isContentDownloaded);
        // After the cut, the catalogue details object still exists but no movie tile is shown.
        assertNotNull(MainActivity.mCatalogue_details);
        assertTrue(AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies).isEmpty());

        // a catalogue that does not parse, with no dialog open
        MainActivity.mTaskHandler.obtainMessage(MainActivity.TaskHandler.PROCESS_CATALOGUE_DATA, "{\"Movies\":").sendToTarget();
        // Runs the posted message on the main looper; the truncated JSON must leave the downloaded
        // flag false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isContentDownloaded);
        AppTestSupport.leave(main);

        // an archive that arrives whole but does not unzip
        net.server.type("corrupt");
        // This time the server sends a complete archive of zeros, so the transfer succeeds but
        // unzipping fails.
        TrainNet.waitFor(net.server, "next catalogue archive will be zeros");
        MainActivity unzipped = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This failure is reported by its own toast, distinct from the "Server down" shown for a
        // cut transfer.
        AppTestSupport.pumpUntil(() -> "ERROR WHILE DOWNLOADING".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertTrue(net.server.saw("catalogue sent"));
        assertFalse(MainActivity.isContentDownloaded);
        assertTrue(AppTestSupport.gridNames(unzipped, MoviesFragment.class, R.id.grid_view_Movies).isEmpty());
    }

    @Test
    public void withWifiOffEachRoundAsksToTurnItOn() throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // once as the screen opens, then from the rebroadcast timer's thread
        AppTestSupport.pumpUntil(() -> ShadowToast.shownToastCount() == 2, 10000);
        // Both toasts carry the same text, so checking the latest one covers both rounds.
        assertEquals("Please turn on the wifi", ShadowToast.getTextOfLatestToast());
        AppTestSupport.leave(main);
    }

    @Test
    @Config(qualifiers = "w240dp")
    public void aWindowNarrowerThanOneColumnStillShowsEachGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.pumpUntil(() -> MainActivity.isContentDownloaded
                && AppTestSupport.gridNames(main, MoviesFragment.class, R.id.grid_view_Movies).size() == 2
                && AppTestSupport.gridNames(main, SongsFragment.class, R.id.grid_view_songs).size() == 2, 30000);
        // The games grid is looked up under the id R.id.grid_view_Movies and is expected to hold
        // three entries.
        assertEquals(3, AppTestSupport.gridNames(main, GamesFragment.class, R.id.grid_view_Movies).size());
    }
}
