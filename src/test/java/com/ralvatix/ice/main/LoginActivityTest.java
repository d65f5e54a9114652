/*
 * Tests the first-run screen. A fresh LoginActivity's registration form is filled and submitted,
 * and the test follows where that leads. AppTestSupport.phone and registeredPhone prepare the app
 * as new or as already registered. Robolectric only records started activities, so the
 * LoginActivity to LauncherActivity to MainActivity chain is followed by building each activity
 * from the intent the previous one started. Results are checked in the default SharedPreferences,
 * the finishing state of each activity, the alerts, and the main screen's tabs and games grid.
 */
package com.ralvatix.ice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity fillRegistration(String name, String number, String mail) {
        // setup drives the activity through create, start and resume, so its views and listeners
        // exist before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.registration_name)).setText(name);
        ((EditText) login.findViewById(R.id.registration_number)).setText(number);
        ((EditText) login.findViewById(R.id.registration_mail_ID)).setText(mail);
        login.findViewById(R.id.registration_submit).performClick();
        return login;
    }

    /**
     * Reads the message of the newest dialog; the cast fails if that dialog is not an AlertDialog.
     */
    private static String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newUserIsSavedAndReachesTheMainScreen() throws Exception {
        Application app = AppTestSupport.phone("127.0.0.1");
        LoginActivity login = fillRegistration("Asha", "9876543210", "asha@example.org");

        // A valid registration saves the number and the mail under these preference keys.
        assertEquals("9876543210", PreferenceManager.getDefaultSharedPreferences(app).getString("mobile_number", ""));
        assertEquals("asha@example.org", PreferenceManager.getDefaultSharedPreferences(app).getString("mail_id", ""));
        assertTrue(login.isFinishing());
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());

        // Built from the captured intent; LauncherActivity starts MainActivity and finishes
        // itself.
        LauncherActivity launcherActivity = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcherActivity.isFinishing());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabLayout tabs = mainActivity.findViewById(R.id.tabs);
        assertEquals("Movies", tabs.getTabAt(0).getText());
        assertEquals("Songs", tabs.getTabAt(1).getText());
        assertEquals("Games", tabs.getTabAt(2).getText());
        assertEquals("Asha", ((TextView) mainActivity.findViewById(R.id.drawerViewName)).getText().toString());

        tabs.getTabAt(2).select();
        // The games page's grid may not exist until the looper runs, so gamesGrid is polled until
        // it returns non-null.
        AppTestSupport.pumpUntil(() -> gamesGrid(mainActivity) != null, 5000);
        RecyclerView games = gamesGrid(mainActivity);
        assertEquals(3, games.getAdapter().getItemCount());
        // RecyclerView binds item views only on layout, so it is measured and laid out before its
        // children are read.
        games.measure(0, 0);
        games.layout(0, 0, 1080, 4000);
        assertEquals("Tic Tac Toe", ((TextView) games.getChildAt(0).findViewById(R.id.filePath)).getText().toString());
        assertEquals("Chess", ((TextView) games.getChildAt(1).findViewById(R.id.filePath)).getText().toString());
        assertEquals("PowerBall", ((TextView) games.getChildAt(2).findViewById(R.id.filePath)).getText().toString());
    }

    /**
     * Movie, song and game pages all use the grid_view_Movies id, so the game grid is picked by
     * its GameMediaAdapter. Pages the ViewPager has not created are not children, and then null is
     * returned.
     */
    static RecyclerView gamesGrid(MainActivity main) {
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView grid = pager.getChildAt(i).findViewById(R.id.grid_view_Movies);
            if (grid != null && grid.getAdapter() instanceof com.ralvatix.ice.details.GameMediaAdapter) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void emptyNameOrShortNumberIsRefused() {
        Application app = AppTestSupport.phone("127.0.0.1");
        fillRegistration("", "9876543210", "asha@example.org");
        assertEquals("Please Enter a Valid Name...", alertMessage());

        // Nine digits, one short of the accepted ten, is refused before anything is saved, so
        // mobile_number stays empty.
        fillRegistration("Asha", "987654321", "asha@example.org");
        assertEquals("Please Enter a Valid Mobile Number Without country code", alertMessage());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("mobile_number", ""));
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() {
        // For an already registered user, LoginActivity finishes at once and starts MainActivity
        // directly, bypassing LauncherActivity.
        Application app = AppTestSupport.registeredPhone("127.0.0.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipButtonOpensTheMainScreen() {
        Application app = AppTestSupport.phone("127.0.0.1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skip goes through LauncherActivity, as registration does.
        login.findViewById(R.id.skip).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
