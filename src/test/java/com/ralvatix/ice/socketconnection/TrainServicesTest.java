package com.ralvatix.ice.socketconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.broadcastreceiver.AlarmActivity;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.utilities.ParamDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class TrainServicesTest extends OnTheTrain {


    @Test
    public void washroomStatusShowsOccupiedThenFree() throws Exception {
        discoveryTo("127.0.0.1");
        // With no server found, both routes to the washroom status, the toolbar action and the
        // drawer item, show the same connect prompt.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_washroom_status));
        assertEquals("Please connect with server ! ", ShadowToast.getTextOfLatestToast());
        // Clearing toasts here makes the next assertion prove that the drawer route shows its own
        // toast, not the earlier one.
        ShadowToast.reset();
        offline.onNavigationItemSelected(nav(offline).getMenu().findItem(R.id.nav_bathroomvacant));
        assertEquals("Please connect with server ! ", ShadowToast.getTextOfLatestToast());
        AppTestSupport.leave(offline);

        discoveryTo(TrainNet.SERVER);
        MainActivity main = AppTestSupport.startOnTrain();
        // The washroom action's status icon is its left compound drawable, index 0.
        ActionMenuItemView washroom = main.findViewById(R.id.action_washroom_status);

        // Washroom state 1 is reported as vacant: it brings the vacant toast, the free icon, and a
        // push ending in "@1".
        net.server.type("washroom 1");
        TrainNet.waitFor(net.server, "washroom 1");
        main.onNavigationItemSelected(nav(main).getMenu().findItem(R.id.nav_bathroomvacant));
        AppTestSupport.pumpUntil(() -> "WashRoom is vacant Now !!!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(net.server.saw("pushed " + TrainNet.PHONE + " washroomStatus@1"));
        assertEquals(R.drawable.ic_restroom_free, shadowOf(washroom.getCompoundDrawables()[0]).getCreatedFromResId());

        // State 0 switches the same icon to occupied; this time the status is requested from the
        // toolbar action.
        net.server.type("washroom 0");
        TrainNet.waitFor(net.server, "washroom 0");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_washroom_status));
        AppTestSupport.pumpUntil(() -> shadowOf(washroom.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_restroom_occupied, 10000);
    }

    @Test
    public void serverAnnouncementReconnectsAPhoneThatMissedDiscovery() throws Exception {
        discoveryTo("127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone never found the server, so only this announcement can tell it the server's
        // address.
        net.server.type("announce");
        AppTestSupport.pumpUntil(() -> "Reconnecting with server ! ".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(TrainNet.SERVER, MainActivity.mServerIpaddress);
        // After reconnecting, the phone sends clientReconnect carrying its own address.
        AppTestSupport.pumpUntil(() -> net.server.saw("got " + TrainNet.PHONE + " clientReconnect@" + TrainNet.PHONE + "@"), 10000);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_washroom_status));
        // A status request now reaches the server, which shows the connection is actually in use
        // again.
        AppTestSupport.pumpUntil(() -> net.server.saw("pushed " + TrainNet.PHONE + " washroomStatus@"), 10000);
        AppTestSupport.leave(main);
    }

    @Test
    public void stewardRequestsReachEveryStewardOrSayNoneIsThere() throws Exception {
        discoveryTo("127.0.0.1");
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no server found, there are no stewards to send to, so the request ends with this
        // toast.
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.action_water_req));
        assertEquals("No stewards Connected...\nPls try after Sometime...", ShadowToast.getTextOfLatestToast());
        AppTestSupport.leave(offline);

        discoveryTo(TrainNet.SERVER);
        MainActivity main = AppTestSupport.startOnTrain();
        // Registers the co-passenger address as a steward named Kumar; the phone is then pushed a
        // newSteward message.
        net.server.type("steward " + TrainNet.CO_PASSENGER + " Kumar");
        AppTestSupport.pumpUntil(() -> net.server.saw("pushed " + TrainNet.PHONE + " newSteward@"), 10000);
        shadowOf(Looper.getMainLooper()).idle(); // the main screen adds the steward
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_water_req));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_blanket_req));
        // Expected counts: the server address gets two water and two blanket requests, and the
        // added steward one water request.
        AppTestSupport.pumpUntil(() -> net.server.count("steward " + TrainNet.SERVER + " serviceRequest@water@") == 2
                && net.server.count("steward " + TrainNet.CO_PASSENGER + " serviceRequest@water@") == 1
                && net.server.count("steward " + TrainNet.SERVER + " serviceRequest@blanket@") == 2, 10000);

        // Opens the custom request dialog, whose message and serving time are typed in before
        // sending.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_alarm));
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.custom_message_text)).setText("Two teas");
        ((TextView) custom.findViewById(R.id.custom_reqServing_time)).setText("18:30");
        custom.findViewById(R.id.custom_message_send).performClick();
        AppTestSupport.pumpUntil(() -> net.server.count("steward " + TrainNet.SERVER + " serviceRequest@custom@") == 2, 10000);
        // The last steward line ends with the message and then the time, joined by "@".
        assertTrue(net.server.last("steward").endsWith("@Two teas@18:30"));
    }

    @Test
    public void stationAlarmsRingOnlyForChosenStops() throws Exception {
        discoveryTo("127.0.0.1");
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = offline.findViewById(R.id.nav_view);
        // Offline, the station alarm dialog still opens, and OK closes it.
        offline.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_station_alarm));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_OK).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.leave(offline);
        // the listener for the train's pushes has ended; the next games tab starts a new one
        AlarmMessageThread ended = MainActivity.mAlarmServerThread;
        // Interrupt alone does not end a blocking socket accept, so a connection to local port
        // 6667 gives the listener a call to return from; join waits up to 5000 ms.
        ended.interrupt();
        new Socket("127.0.0.1", 6667).close();
        ended.join(5000);

        discoveryTo(TrainNet.SERVER);
        MainActivity main = AppTestSupport.startOnTrain();
        // Clears earlier activity starts, so that later lookups find only the alarm screen.
        shadowOf(app).clearNextStartedActivities();
        main.onNavigationItemSelected(nav(main).getMenu().findItem(R.id.nav_station_alarm));
        Dialog alarms = ShadowDialog.getLatestDialog();
        ListView stops = alarms.findViewById(R.id.listview_alarm);
        // The dialog's list is never laid out by a window here; measuring and laying it out at
        // 4000 px high creates one row for each of the four stops.
        stops.measure(0, 0);
        stops.layout(0, 0, 1080, 4000);
        assertEquals(4, stops.getChildCount());
        assertEquals("2. Agra Cantt (AGC)", ((TextView) stops.getChildAt(1).findViewById(R.id.textView_station_name)).getText().toString());
        // Row index 1 is the second stop, Agra Cantt; ticking its 10 km box and pressing OK stores
        // status "1" for 10KM and AGC.
        stops.getChildAt(1).findViewById(R.id.checkBox_10km).performClick();
        alarms.findViewById(R.id.button_OK).performClick();
        assertEquals("1", MainActivity.mMasterDB.get_alarm_status("10KM", "AGC"));

        // as on a scroll, the list hands the first stop's row view to the third stop
        main.onNavigationItemSelected(nav(main).getMenu().findItem(R.id.nav_station_alarm));
        Dialog scrolled = ShadowDialog.getLatestDialog();
        ListView again = scrolled.findViewById(R.id.listview_alarm);
        // Asking for row 2 with row 0's view as convertView reproduces reuse during a scroll; the
        // reused view must show stop 3.
        View reused = again.getAdapter().getView(2, again.getAdapter().getView(0, null, again), again);
        assertEquals("3. Gwalior (GWL)", ((TextView) reused.findViewById(R.id.textView_station_name)).getText().toString());
        reused.findViewById(R.id.checkBox_5km).performClick();
        // A new layout must still show New Delhi in row 0, so the click on the reused view changed
        // only Gwalior's row.
        again.measure(0, 0);
        again.layout(0, 0, 1080, 4000);
        assertEquals("1. New Delhi (NDLS)", ((TextView) again.getChildAt(0).findViewById(R.id.textView_station_name)).getText().toString());
        scrolled.findViewById(R.id.button_OK).performClick();
        assertEquals("1", MainActivity.mMasterDB.get_alarm_status("5KM", "GWL"));

        // Gwalior has only a 5 km alarm, so its 10KM push must ring nothing, while Agra's 10KM
        // push rings.
        net.server.type("alarm 10KM GWL");
        net.server.type("alarm 10KM AGC");
        AppTestSupport.pumpUntil(() -> net.server.saw("pushed " + TrainNet.PHONE + " alarm@12002@10KM@AGC"), 10000);
        // Exactly one alarm screen was started: for AGC. The null next activity shows that the GWL
        // push started none.
        Intent ringing = AppTestSupport.started(app, AlarmActivity.class);
        assertEquals("AGC", ringing.getStringExtra("alrm_station"));
        assertNull(shadowOf(app).getNextStartedActivity());
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, ringing).setup().get();
        // The alarm text combines the station code and the distance band from the push.
        assertEquals("Station AGC is 10KM away", ((TextView) alarm.findViewById(R.id.alarm_text)).getText().toString());
        alarm.findViewById(R.id.alarm_stop).performClick();
        assertTrue(alarm.isFinishing());

        // A distance push updates the ticker with the upcoming station and its distance in km.
        net.server.type("distance 12 AGC");
        AppTestSupport.pumpUntil(() -> ((TextView) main.findViewById(R.id.ticker_text)).getText().toString()
                .startsWith("Upcoming Place: AGC\t\tDistance: 12 KM"), 10000);

        main.onNavigationItemSelected(nav(main).getMenu().findItem(R.id.nav_station_alarm));
        // Reset asks for confirmation; the neutral button confirms it, after which AGC's 10KM
        // status is no longer "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.button_Reset).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppTestSupport.pumpUntil(() -> !confirm.isShowing(), 5000);
        assertNotEquals("1", MainActivity.mMasterDB.get_alarm_status("10KM", "AGC"));
    }

    /** Where the phone sends discovery: 127.0.0.1 misses the train's server, TrainNet.SERVER finds it. */
    private void discoveryTo(String address) {
        // commit writes synchronously, so the address is stored before the activity that reads it
        // is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(ParamDefaults.BROADCAST_ADDRESS_KEY, address).commit();
    }

    private static NavigationView nav(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }
}
