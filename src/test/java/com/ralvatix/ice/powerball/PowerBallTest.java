/*
 * Tests the power ball game. The picker is opened from the third tile of the games grid, six
 * distinct numbers are chosen with a wheel, and the ticket is sent to the server. The test then
 * follows the draw notice, the animated result screen and the last-result view. BALLS and FRAMES
 * map indexes 0 to 5 to each number's text and highlight frame, with index 5 the power ball. Picks
 * and the last result are kept in SessionManager, so they carry between picker openings and are
 * set directly to stage result screens. Result timing is checked by advancing the main looper's
 * clock with idleFor.
 */
package com.ralvatix.ice.powerball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.fragments.GamesFragment;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.SessionManager;
import com.ralvatix.ice.widgets.wheelpicker.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerBallTest extends OnTheTrain {

    /**
     * Parallel to FRAMES: the same index names the same ball.
     */
    static final int[] BALLS = {R.id.textviewPowerBall1, R.id.textviewPowerBall2, R.id.textviewPowerBall3,
            R.id.textviewPowerBall4, R.id.textviewPowerBall5, R.id.textviewPowerBall};
    static final int[] FRAMES = {R.id.linearLayoutPowerBall1, R.id.linearLayoutPowerBall2, R.id.linearLayoutPowerBall3,
            R.id.linearLayoutPowerBall4, R.id.linearLayoutPowerBall5, R.id.linearLayoutPowerBall6};

    private MainActivity main;

    @Before
    public void startTrain() throws Exception {
        main = AppTestSupport.startOnTrain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stopTrain() throws Exception {
        AppTestSupport.leave(main);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private PowerBallActivity openPicker() throws InterruptedException {
        // Tile 2 of the games grid, whose thumbnail opens PowerBallActivity.
        AppTestSupport.grid(main, GamesFragment.class, R.id.grid_view_Movies).getChildAt(2).findViewById(R.id.Thumbnail).performClick();
        return AppTestSupport.next(app, PowerBallActivity.class);
    }

    private static String ball(Activity picker, int index) {
        return ((TextView) picker.findViewById(BALLS[index])).getText().toString();
    }

    /**
     * Returns the last frame index that has a background, or -1 if none has one; only one frame is
     * expected to be highlighted.
     */
    private static int highlighted(Activity picker) {
        int found = -1;
        for (int i = 0; i < FRAMES.length; i++) {
            if (picker.findViewById(FRAMES[i]).getBackground() != null) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Selects a ball, then sets the wheel to number - 1, because wheel item i shows i + 1 (item 4
     * shows "5").
     */
    private static void pick(PowerBallActivity picker, int index, int number) {
        picker.onBallClick(picker.findViewById(BALLS[index]));
        ((WheelView) picker.findViewById(R.id.wheelViewPowerBallNumbers)).setCurrentItem(number - 1);
    }

    @Test
    public void picksAreDistinctStoredAndKept() throws Exception {
        PowerBallActivity picker = openPicker();
        for (int i = 0; i < 6; i++) {
            assertEquals("0", ball(picker, i));
        }
        WheelView wheel = picker.findViewById(R.id.wheelViewPowerBallNumbers);
        wheel.setCurrentItem(4);
        assertEquals("5", ball(picker, 0));
        picker.findViewById(R.id.buttonNextBall).performClick();
        // Next moves the selection from ball 0 to ball 1.
        assertEquals(1, highlighted(picker));
        wheel.setCurrentItem(11);
        assertEquals("12", ball(picker, 1));
        wheel.setCurrentItem(4);
        // Item 4 means 5, which ball 0 already holds, so ball 1 keeps 12.
        assertEquals("12", ball(picker, 1));
        picker.findViewById(R.id.buttonNextBall).performClick();
        wheel.setCurrentItem(11);
        // Ball 2 asked for 12, which ball 1 holds, so it shows "?" and its stored pick stays 0.
        assertEquals("?", ball(picker, 2));
        assertEquals(0, SessionManager.getInstance(app).getKEY_POWERBALL3());

        picker.onBallClick(picker.findViewById(R.id.textviewPowerBall));
        assertEquals(5, highlighted(picker));
        // Next from the power ball, index 5, wraps around to 0, and Previous wraps back to 5.
        picker.findViewById(R.id.buttonNextBall).performClick();
        assertEquals(0, highlighted(picker));
        picker.findViewById(R.id.buttonPreviousBall).performClick();
        assertEquals(5, highlighted(picker));

        PowerBallActivity reopened = openPicker();
        // A new picker reads the stored picks back.
        assertEquals("5", ball(reopened, 0));
        assertEquals("12", ball(reopened, 1));
    }

    @Test
    public void ticketIsSentThenTheDrawIsShown() throws Exception {
        PowerBallActivity picker = openPicker();
        picker.findViewById(R.id.buttonPlay).performClick();
        // Play with unset picks raises a SweetAlert; confirming dismisses it.
        assertEquals("Please select all numbers !", text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.content_text));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        int[] numbers = {5, 12, 33, 41, 2, 17};
        for (int i = 0; i < 6; i++) {
            pick(picker, i, numbers[i]);
        }
        picker.findViewById(R.id.buttonPlay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation lists the picks in order, separated by commas.
        assertEquals("5,12,33,41,2,17", text(confirm, cn.pedant.SweetAlert.R.id.content_text));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The join message puts the power ball, 17, first, then the five regular picks joined by
        // "@".
        AppTestSupport.pumpUntil(() -> net.server.saw("got " + TrainNet.PHONE + " powerBallJoin@@" + TrainNet.PHONE
                + "@@9876543210@@Asha@@17@@5@12@33@41@2"), 10000);
        assertEquals("Sent!", text(confirm, cn.pedant.SweetAlert.R.id.title_text));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the "Sent!" dialog finishes the picker.
        assertTrue(picker.isFinishing());

        // The server draws 5 40 33 50 7 17; the app shows a notice and stores the drawn numbers
        // with the server's message.
        net.server.type("draw 5 40 33 50 7 17");
        AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog started = ShadowDialog.getLatestDialog();
        assertEquals("Power ball drawn started !", text(started, cn.pedant.SweetAlert.R.id.content_text));
        // The regular picks 5,12,33,41,2 share 5 and 33 with the drawn 5,40,33,50,7, and the power
        // ball 17 matches 17.
        String result = "powerBallDrawnNumber@@5@40@33@50@7@17@@Asha, you matched 2 and the power ball";
        assertEquals(result, SessionManager.getInstance(app).getKEY_POWERBALL_RESULT());
        started.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        PowerBallResultActivity1 draw = AppTestSupport.next(app, PowerBallResultActivity1.class);
        TextView message = draw.findViewById(R.id.textViewMessage);
        // The message stays hidden while the wheels spin.
        assertEquals(View.GONE, message.getVisibility());
        // the last wheel, the power ball's, stops at 39.1 s; the result comes after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(39500));
        assertEquals(View.GONE, message.getVisibility());
        // At 44.5 s in total, the message is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Asha, you matched 2 and the power ball", message.getText().toString());
        int[] wheels = {R.id.wheelView1, R.id.wheelView2, R.id.wheelView3, R.id.wheelView4, R.id.wheelView5, R.id.wheelView};
        int[] drawn = {5, 40, 33, 50, 7, 17};
        for (int i = 0; i < 6; i++) {
            // Each wheel stops on item drawn - 1, which shows the drawn number.
            assertEquals(drawn[i] - 1, ((WheelView) draw.findViewById(wheels[i])).getCurrentItem());
        }
        int[] frames = {R.id.frameLayoutBallSelectedNo1, R.id.frameLayoutBallSelectedNo2, R.id.frameLayoutBallSelectedNo3,
                R.id.frameLayoutBallSelectedNo4, R.id.frameLayoutBallSelectedNo5, R.id.frameLayoutBallSelectedNo};
        // Matched positions, 0 (5), 2 (33) and 5 (17), get the shape4 background.
        boolean[] matched = {true, false, true, false, false, true};
        for (int i = 0; i < 6; i++) {
            View frame = draw.findViewById(frames[i]);
            assertEquals(matched[i], frame.getBackground() != null
                    && shadowOf(frame.getBackground()).getCreatedFromResId() == R.drawable.shape4);
        }
    }

    @Test
    public void lastResultOpensInViewModeOrIsMissing() throws Exception {
        // The result icon on the power ball tile opens the last result; with none stored, it only
        // shows an alert.
        View resultIcon = AppTestSupport.grid(main, GamesFragment.class, R.id.grid_view_Movies).getChildAt(2).findViewById(R.id.imageViewVsHuman);
        resultIcon.performClick();
        assertEquals("No result found !!", text(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.content_text));
        assertNull(shadowOf(app).getNextStartedActivity());

        // a result with nothing after its separator opens and shows nothing
        SessionManager.getInstance(app).putKEY_POWERBALL_RESULT("powerBallDrawnNumber@@");
        resultIcon.performClick();
        // setup must complete without throwing for the empty result.
        Robolectric.buildActivity(PowerBallResultActivity1.class, shadowOf(app).getNextStartedActivity()).setup();

        // the drawn power ball, 6, is also the first regular pick, which it does not match
        SessionManager.getInstance(app).putKEY_POWERBALL1(6);
        SessionManager.getInstance(app).putKEY_POWERBALL_RESULT("powerBallDrawnNumber@@1@2@3@4@5@6@@Better Luck Next Time");
        resultIcon.performClick();
        // A stored result opens in view mode, flagged by the viewResult extra.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertTrue(view.getBooleanExtra("viewResult", false));
        PowerBallResultActivity1 result = Robolectric.buildActivity(PowerBallResultActivity1.class, view).setup().get();
        // in view mode the last wheel stops at 18.1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18500));
        assertEquals(View.GONE, result.findViewById(R.id.textViewMessage).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Better Luck Next Time", ((TextView) result.findViewById(R.id.textViewMessage)).getText().toString());
        View first = result.findViewById(R.id.frameLayoutBallSelectedNo1);
        assertFalse(first.getBackground() != null && shadowOf(first.getBackground()).getCreatedFromResId() == R.drawable.shape4);

        // the draw screen with its numbers or its message missing
        Robolectric.buildActivity(PowerBallResultActivity.class, new Intent().putExtra("result", "x@@5@12@33@41@2@17")).setup();
        // Both setups need only to complete without throwing.
        Robolectric.buildActivity(PowerBallResultActivity.class, new Intent().putExtra("result", "x@@5@12@33@@Good luck")).setup();

        PowerBallActivity picker = openPicker();
        // The picker's result button passes the stored result string as the "result" extra.
        picker.findViewById(R.id.buttonPbResultpage).performClick();
        Intent fromPicker = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerBallResultActivity1.class.getName(), fromPicker.getComponent().getClassName());
        assertEquals("powerBallDrawnNumber@@1@2@3@4@5@6@@Better Luck Next Time", fromPicker.getStringExtra("result"));

        // This button opens a result screen that, after 40 s, leaves the first wheel on item 2,
        // shows the message and stays open.
        picker.findViewById(R.id.button).performClick();
        PowerBallResultActivity1 sample = AppTestSupport.next(app, PowerBallResultActivity1.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(2, ((WheelView) sample.findViewById(R.id.wheelView1)).getCurrentItem());
        assertNotNull(((TextView) sample.findViewById(R.id.textViewMessage)).getText());
        assertEquals("Better Luck Next Time", ((TextView) sample.findViewById(R.id.textViewMessage)).getText().toString());
        assertFalse(sample.isFinishing());
    }
}
