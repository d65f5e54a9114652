/*
 * Checks, in one pass, the main screen's drawer entry, two options menu entries and back key
 * handling for a registered user. Each action is judged by the intent it starts, the dialog it
 * shows or the toast it raises.
 */
package com.ralvatix.ice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.R;
import com.ralvatix.ice.foodndrinks.FoodCategeriesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {

    @Test
    public void drawerMenuAndBackKeyDoTheirJobs() {
        Application app = AppTestSupport.registeredPhone("127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents recorded during startup, so the next getNextStartedActivity returns the
        // one the menu action starts.
        shadowOf(app).clearNextStartedActivities();

        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_order_food));
        assertEquals(FoodCategeriesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // RoboMenuItem carries only the id, which is all onOptionsItemSelected is given here.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Submitting the rating closes the rate dialog.
        rate.findViewById(R.id.rating_submit).performClick();
        assertFalse(rate.isShowing());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.contact_us));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The first back press only toasts and leaves the activity open; a second one finishes it.
        main.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
