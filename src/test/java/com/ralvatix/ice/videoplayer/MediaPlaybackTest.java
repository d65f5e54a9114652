/*
 * Exercises movie and song playback, from a tap on a grid tile through the ad screen shown while
 * the download runs to the video or audio player. tapTile selects the right tab and clicks a tile;
 * surfaceCreated invokes the players' surface callbacks by hand; content resolves a path in the
 * content directory. Tests pull started activities and services off the Robolectric application
 * and build them themselves, steering playback with ShadowMediaPlayer data-source exceptions and
 * media info, and advancing time with idleFor. Ad rotation depends on the static
 * MainActivity.ad_Number, jsonAdsArray and jsonBigAdsArray, which some tests set directly before
 * the step that reads them.
 */
package com.ralvatix.ice.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.fragments.MoviesFragment;
import com.ralvatix.ice.fragments.SongsFragment;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.CustomIntentService;
import com.ralvatix.ice.utilities.ParamDefaults;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest extends OnTheTrain {


    private static void tapTile(MainActivity main, Class<? extends Fragment> type, int gridId, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(type == MoviesFragment.class ? 0 : 1).select();
        AppTestSupport.grid(main, type, gridId).getChildAt(index).performClick();
    }

    /** The host creates the activity's surface. */
    private static void surfaceCreated(Activity activity) {
        // Robolectric's fake surface holder only records callbacks, so each registered callback is
        // called here to let the player start.
        SurfaceView surface = activity.findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private static File content(String path) {
        // The path is appended directly to the content directory, so callers pass it without a
        // leading slash.
        return new File(ParamDefaults.CONTENTDIRECOTY + path);
    }

    @Test
    public void movieDownloadsBesideAnAdThenPlaysBlockByBlock() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();
        shadowOf(app).clearNextStartedActivities();
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 0);

        // The first movie tile opens the ad screen while block 0 downloads; the first ad it tracks
        // has ad_id "2".
        PlayAdsWhileDownloadingActivity ads = AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);
        surfaceCreated(ads);
        AppTestSupport.pumpUntil(ads::isPlaying, 5000);
        JSONArray tracked = MainActivity.mMasterDB.get_ad_tracking_details();
        assertEquals("2", tracked.getJSONObject(0).getString("ad_id"));

        // The video player is started once block 0 is sent, with the progress showing 100% and the
        // ad screen finishing.
        VideoPlayerActivity video = AppTestSupport.next(app, VideoPlayerActivity.class);
        assertTrue(net.server.saw("file " + TrainNet.PHONE + " journey/0_journey.mp4 sent"));
        assertEquals("100%", ((TextView) ads.findViewById(R.id.progressStatusTV)).getText().toString());
        AppTestSupport.pumpUntil(ads::isFinishing, 5000);
        surfaceCreated(video);
        AppTestSupport.pumpUntil(video::isPlaying, 5000);

        // a block whose fetch fails before its length arrives is asked for again, even where a
        // stopped download left part of it
        Files.write(content("journey/1_journey.mp4").toPath(), "placeholder".getBytes());
        // A one-element array lets the lambda hand the started service's intent back to the test.
        Intent[] failing = new Intent[1];
        AppTestSupport.pumpUntil(() -> (failing[0] = shadowOf(app).getNextStartedService()) != null, 10000);
        assertEquals(1, failing[0].getIntExtra("splitFileNo", -1));
        Robolectric.buildService(FileDownloadIntentService.class, failing[0].putExtra("serverIp", "127.0.0.1")).create().startCommand(0, 1);
        // The failed block 1 must be asked for again, followed by block 2, each run through the
        // service in turn.
        for (int block = 1; block <= 2; block++) {
            Intent[] download = new Intent[1];
            AppTestSupport.pumpUntil(() -> (download[0] = shadowOf(app).getNextStartedService()) != null, 10000);
            assertEquals(block, download[0].getIntExtra("splitFileNo", -1));
            Robolectric.buildService(FileDownloadIntentService.class, download[0]).create().startCommand(0, block);
        }
        File last = content("journey/2_journey.mp4");
        // Block 2 is complete once its length matches the 26-byte test content.
        AppTestSupport.pumpUntil(() -> last.length() == "placeholder movie block 2\n".length(), 10000);
        // Block 1 holds only the new bytes: the 11-byte placeholder was replaced, not added to.
        assertEquals("placeholder movie block 1\n", new String(Files.readAllBytes(content("journey/1_journey.mp4").toPath())));

        shadowOf(app).clearNextStartedActivities();
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 0);
        // With block 0 already on disk, a second tap goes straight to the video player with block
        // 0's path.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(ParamDefaults.CONTENTDIRECOTY + "journey/0_journey.mp4", again.getStringExtra("filepath"));

        // a block on disk that does not open is fetched again, not retried without end
        ShadowMediaPlayer.addException(DataSource.toDataSource(again.getStringExtra("filepath")), new IOException());
        // With opening the source set to throw IOException, the player must not be playing.
        VideoPlayerActivity unreadable = Robolectric.buildActivity(VideoPlayerActivity.class, again).setup().get();
        surfaceCreated(unreadable);
        assertFalse(unreadable.isPlaying());

        // emptying the download queue lets the idle download service stop
        ServiceController<FileDownloadIntentService> idle = Robolectric.buildService(FileDownloadIntentService.class,
                new Intent(CustomIntentService.CLEAR_ALL_PENDING_INTENTS)).create().startCommand(0, 1);
        AppTestSupport.pumpUntil(() -> shadowOf(idle.get()).isStoppedBySelf(), 5000);
    }

    @Test
    public void withOnlyPictureAdsAnIndexPastThemStartsAgainAtTheFirst() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();
        // No big ads, and an index equal to the ad count, one past the last picture ad; the ad
        // that plays is then ad_id "1", the first.
        MainActivity.jsonBigAdsArray = new JSONArray();
        MainActivity.ad_Number = MainActivity.jsonAdsArray.length();
        shadowOf(app).clearNextStartedActivities();
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 0);
        PlayAdsWhileDownloadingActivity ads = AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);
        surfaceCreated(ads);
        AppTestSupport.pumpUntil(ads::isPlaying, 5000);
        assertEquals("1", MainActivity.mMasterDB.get_ad_tracking_details().getJSONObject(0).getString("ad_id"));

        // the next ad has no name, so no player follows the first; leaving still works
        MainActivity.jsonAdsArray = new JSONArray("[{\"ad_id\":\"9\"}]");
        // Two seconds pass while the next ad, which has no name, is due; back must still close the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ads.onBackPressed();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void halfAnHourOfAMovieBringsTheNextAdThenPlayGoesOn() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();
        shadowOf(app).clearNextStartedActivities();
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 0);
        AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                AppTestSupport.started(app, VideoPlayerActivity.class)).setup();
        VideoPlayerActivity video = player.get();
        // the first block lasts past the half hour
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(40 * 60 * 1000, 0));
        surfaceCreated(video);
        AppTestSupport.pumpUntil(video::isPlaying, 5000);

        // where the download screen leaves the shared index when there are more big ads than ads
        MainActivity.ad_Number = MainActivity.jsonAdsArray.length();
        // Advancing 30 minutes brings up the picture ad tea.png and tracks ad_id "1" as the latest
        // ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        Intent ad = AppTestSupport.started(app, AdImageViewerActivity.class);
        player.pause(); // the ad's screen comes in front of the player
        assertEquals("tea.png", ad.getStringExtra("filepath"));
        JSONArray tracked = MainActivity.mMasterDB.get_ad_tracking_details();
        assertEquals("1", tracked.getJSONObject(tracked.length() - 1).getString("ad_id"));
        // Records the position at which the player stopped, so that the resume can be compared
        // against it.
        int stoppedAt = video.currentPlayer.getCurrentPosition();
        // as on a phone, a player that has its data source refuses another one
        ShadowMediaPlayer.addException(DataSource.toDataSource(video.getIntent().getStringExtra("filepath")), new IllegalStateException());

        // The picture ad shows its image and finishes itself within 5 seconds, and its result is
        // then delivered to the player.
        AdImageViewerActivity viewer = Robolectric.buildActivity(AdImageViewerActivity.class, ad).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.ad_image)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(viewer.isFinishing());
        shadowOf(video).receiveResult(ad, shadowOf(viewer).getResultCode(), null);
        // A second setDataSource would throw, so a resume that plays on from the stored position
        // must reuse the existing player.
        player.resume();
        assertTrue(video.isPlaying());
        assertEquals(stoppedAt, video.currentPlayer.getCurrentPosition());
    }

    @Test
    public void cancelledOrMissingDownloadsLeaveNoFileAndNoPlayer() throws Exception {
        // Registers 1000000 blocks with 600000 free and available; the next test shows that
        // without this, the second movie is refused for lack of space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 600000);
        MainActivity main = AppTestSupport.startOnTrain();
        shadowOf(app).clearNextStartedActivities();
        // The server will stop the next file halfway, so the download is still running when it is
        // cancelled.
        net.server.type("stall");
        TrainNet.waitFor(net.server, "next file will stall halfway");
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 0);
        PlayAdsWhileDownloadingActivity ads = AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);
        AppTestSupport.pumpUntil(() -> net.server.saw("stalled") && content("journey/0_journey.mp4").length() > 0, 10000);
        // The cancel button closes the ad screen; the server then logs the transfer as cut and the
        // partial block 0 is deleted.
        ads.findViewById(R.id.btn_progress_dialog).performClick();
        assertTrue(ads.isFinishing());
        AppTestSupport.pumpUntil(() -> net.server.saw("file " + TrainNet.PHONE + " journey/0_journey.mp4 cut"), 10000);
        AppTestSupport.pumpUntil(() -> !content("journey/0_journey.mp4").exists(), 10000);

        // The server has no file for the second movie, so the ad screen closes by itself.
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 1);
        PlayAdsWhileDownloadingActivity missing = AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);
        AppTestSupport.pumpUntil(missing::isFinishing, 10000);
        assertTrue(net.server.saw("no file a_very_long_movie_file_name/0_a_very_long_movie_file_name.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later no player has been started for the missing movie.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notEnoughSpaceWarnsAndDownloadsNothing() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();
        shadowOf(app).clearNextStartedActivities();
        // Without the space registered by the previous test, the second movie brings this warning
        // at once.
        tapTile(main, MoviesFragment.class, R.id.grid_view_Movies, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(" Not enough space to download this file.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No file was requested from the server, so nothing was downloaded.
        assertFalse(net.server.saw("got " + TrainNet.PHONE + " getfile@"));
    }

    @Test
    public void songDownloadsThenPlaysWithItsCoverAndController() throws Exception {
        MainActivity main = AppTestSupport.startOnTrain();
        shadowOf(app).clearNextStartedActivities();
        tapTile(main, SongsFragment.class, R.id.grid_view_songs, 0);
        AppTestSupport.next(app, PlayAdsWhileDownloadingActivity.class);

        // A song's audio player is built from the intent started after the download; the mp3 and
        // its cover image are both present.
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
                AppTestSupport.started(app, AudioPlayerActivity.class)).setup();
        AudioPlayerActivity paused = player.get();
        assertTrue(content("morning_raga.mp3").exists());
        assertNotNull(((ImageView) paused.findViewById(R.id.background_image)).getDrawable());
        surfaceCreated(paused);
        AppTestSupport.pumpUntil(() -> paused.isPlaying() && paused.findViewById(R.id.controller_pause) != null, 5000);

        // Pausing changes the control's description to "Play", the action it now offers.
        paused.findViewById(R.id.controller_pause).performClick();
        assertFalse(paused.isPlaying());
        assertEquals("Play", paused.findViewById(R.id.controller_pause).getContentDescription());
        // the phone turns: the paused song stays paused
        AudioPlayerActivity song = player.recreate().get();
        surfaceCreated(song);
        // the pause comes half a second after the surface; the test song lasts one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(song.isPlaying());
        song.findViewById(R.id.controller_pause).performClick();
        AppTestSupport.pumpUntil(song::isPlaying, 5000);

        // Two seconds pass the end of the one-second song, which brings up the end dialog; its
        // close button finishes the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        end.findViewById(R.id.imageButton_close).performClick();
        assertTrue(song.isFinishing());

        shadowOf(app).clearNextStartedActivities();
        // The song is already on disk, so a second tap opens the audio player directly.
        tapTile(main, SongsFragment.class, R.id.grid_view_songs, 0);
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
