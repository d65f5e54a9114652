package com.ralvatix.ice.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.contentprovider.MasterDB;
import com.ralvatix.ice.details.ChatMessagesPojo;
import com.ralvatix.ice.socketconnection.LooperExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends OnTheTrain {

    private TrainNet.StandIn ravi;
    private MainActivity main;

    @Before
    public void startTrain() throws Exception {
        ravi = net.coPassenger();
        // Makes Settings.canDrawOverlays report true, so the chat window, which is added straight
        // to the WindowManager, can appear.
        ShadowSettings.setCanDrawOverlays(true);
        main = AppTestSupport.startOnTrain();
        // These statics outlive a test, so they are reset; "0" is the no-peer value, as the
        // denied-request test asserts.
        MainActivity.chatingClientIp = "0";
        MainActivity.chatingSessionId = "0";
    }

    @After
    public void stopTrain() throws Exception {
        AppTestSupport.leave(main);
    }

    /**
     * Drives the drawer's chat item directly through the activity's listener, without opening or
     * animating the drawer.
     */
    private void openChatRooms() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_chat));
    }

    /**
     * A ListView creates child views only after layout, so it is measured with an unspecified spec
     * (0 means UNSPECIFIED) and laid out on 1080x4000 px. The text of textId is then read from
     * each child in order. Rows below 4000 px would not be created and are missed.
     */
    private static List<String> rows(ListView list, int textId) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** The host runs the ChatService that the app started and shows it as running. */
    private View chatWindow() throws InterruptedException {
        // A one-element array lets the polling lambda store the intent it pulls; each
        // getNextStartedService call removes that intent from the queue.
        Intent[] started = new Intent[1];
        AppTestSupport.pumpUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 10000);
        assertEquals(ChatService.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records service starts but does not run them, so ChatService is built from
        // the captured intent and created here.
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class, started[0]).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ChatService.class);
        // Registers the service as running, so app code that lists running services through
        // ActivityManager finds it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The chat window is the overlay view that holds chat_text; when no such view was added,
        // the test fails with an AssertionError.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.chat_text) != null) {
                return view;
            }
        }
        throw new AssertionError("no chat window");
    }

    /** Taps a button of the dialog on the thread that shows it. */
    private static void tapOnCommandThread(AlertDialog dialog, int button) throws InterruptedException {
        boolean[] done = new boolean[1];
        // The click is posted to the LooperExecutor thread, and the flag set afterwards lets the
        // test wait up to 5 s for it to run.
        LooperExecutor.getInstance().execute(() -> {
            dialog.getButton(button).performClick();
            done[0] = true;
        });
        AppTestSupport.pumpUntil(() -> done[0], 5000);
    }

    @Test
    public void roomListMarksOwnRoomAndCreatesRooms() throws Exception {
        // Ravi announces his own chat room; waiting for the server to log it ensures the room
        // exists before the list is opened.
        ravi.type("room chat");
        TrainNet.waitFor(net.server, "got " + TrainNet.CO_PASSENGER + " gameReqNew@@chat@@");
        openChatRooms();
        Dialog rooms = ShadowDialog.getLatestDialog();
        // Creating a room sends gameReqNew with the phone's address and the user name, then closes
        // the rooms dialog.
        rooms.findViewById(R.id.create_chat_room).performClick();
        AppTestSupport.pumpUntil(() -> net.server.saw("got " + TrainNet.PHONE + " gameReqNew@@chat@@" + TrainNet.PHONE + "@@Asha"), 10000);
        assertFalse(rooms.isShowing());

        openChatRooms();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView roomList = list.findViewById(R.id.chat_room_list);
        // The list is polled because it fills asynchronously; the user's own room is labelled with
        // the "(My Room)" suffix.
        AppTestSupport.pumpUntil(() -> rows(roomList, R.id.chat_room_name).equals(List.of("Ravi", "Asha(My Room)")), 10000);
        assertTrue(net.server.saw("got " + TrainNet.PHONE + " gameReqJoin@@chat@@" + TrainNet.PHONE + "@@Asha"));
        // Index 1 is the user's own room: tapping it only toasts, and the list stays open.
        roomList.performItemClick(null, 1, 0);
        assertEquals("Own Room : Please Select Others", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isShowing());
    }

    @Test
    public void joinedChatCarriesMessagesBothWays() throws Exception {
        ravi.type("room chat");
        TrainNet.waitFor(net.server, "got " + TrainNet.CO_PASSENGER + " gameReqNew@@chat@@");
        openChatRooms();
        ListView roomList = ShadowDialog.getLatestDialog().findViewById(R.id.chat_room_list);
        AppTestSupport.pumpUntil(() -> rows(roomList, R.id.chat_room_name).equals(List.of("Ravi")), 10000);
        // Tapping Ravi's room sends a join request whose last field, 1, is the chat session id.
        roomList.performItemClick(null, 0, 0);
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " chatJoinReqToCoPassenger@@chat@@" + TrainNet.PHONE + "@@Asha@@1"), 10000);

        // Ravi accepts with the same session id 1, which starts ChatService and opens the chat
        // window.
        ravi.type("reply chatJoinResToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@1");
        View window = chatWindow();
        assertEquals(TrainNet.CO_PASSENGER, MainActivity.chatingClientIp);
        ((EditText) window.findViewById(R.id.chat_text)).setText("Hello Ravi");
        window.findViewById(R.id.chat_send).performClick();
        // Outgoing messages are formatted as chatMessage@@sender@@session@@text.
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " chatMessage@@" + TrainNet.PHONE + "@@1@@Hello Ravi"), 10000);

        ravi.type("reply chatMessage@@" + TrainNet.CO_PASSENGER + "@@1@@Hi Asha");
        ListView messages = window.findViewById(R.id.chat_messages);
        AppTestSupport.pumpUntil(() -> rows(messages, R.id.chatItemMsg).equals(List.of("Hello Ravi", "Hi Asha")), 10000);
        // Both messages are stored in order: isMyMessage is 1 for the sent one and 0 for the
        // received one, and both carry session 1.
        List<ChatMessagesPojo> stored = MainActivity.mMasterDB.getActiveChatMessages();
        assertEquals(1, stored.get(0).getIsMyMessage());
        assertEquals(0, stored.get(1).getIsMyMessage());
        assertEquals(1, stored.get(0).getChatSessionId());
        RelativeLayout.LayoutParams mine = (RelativeLayout.LayoutParams) messages.getChildAt(0).findViewById(R.id.chatItemMsg).getLayoutParams();
        // The user's own messages are aligned to the right edge of the row.
        assertEquals(RelativeLayout.TRUE, mine.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // A message tagged with session 99 instead of the active session 1 is answered with
        // stopChat and is not stored, so 2 rows remain.
        ravi.type("reply chatMessage@@" + TrainNet.CO_PASSENGER + "@@99@@from an old chat");
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " stopChat@@"), 10000);
        assertEquals(2, MainActivity.mMasterDB.getActiveChatMessages().size());
    }

    @Test
    public void requestToJoinIsAllowedOrDenied() throws Exception {
        // Ravi sends a join request for session 5 straight to the phone, which shows a permission
        // dialog.
        ravi.type("send " + TrainNet.PHONE + " chatJoinReqToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@5");
        AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog deny = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ravi is Requesting to join Your chat Room. ", ((TextView) deny.findViewById(android.R.id.message)).getText().toString());
        // Tapping the neutral button denies the request: no peer is set, so chatingClientIp stays
        // "0".
        tapOnCommandThread(deny, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("0", MainActivity.chatingClientIp);

        ravi.type("send " + TrainNet.PHONE + " chatJoinReqToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@6");
        // The wait requires a new dialog, so the denied one still in ShadowDialog's history is not
        // reused.
        AppTestSupport.pumpUntil(() -> ShadowDialog.getLatestDialog() != deny && ShadowDialog.getLatestDialog().isShowing(), 10000);
        tapOnCommandThread((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " chatJoinResToCoPassenger@@chat@@" + TrainNet.PHONE + "@@Asha@@6"), 10000);
        // Ravi received exactly one line from the phone, the acceptance, so denying sent him
        // nothing.
        assertEquals(1, ravi.count("got " + TrainNet.PHONE));
        chatWindow();
        // Accepting adopts the requester's session id, here "6".
        assertEquals("6", MainActivity.chatingSessionId);
    }

    @Test
    public void chatIsKeptInADatabaseFromVersionThree() throws Exception {
        // Builds a version 3 database file holding only three one-column tables and no chat
        // storage; opening it through MasterDB then has to upgrade it.
        app.deleteDatabase("master_ice_client.db");
        SQLiteDatabase old = app.openOrCreateDatabase("master_ice_client.db", Context.MODE_PRIVATE, null);
        for (String table : new String[] {"movie_details", "music_details", "book_details"}) {
            old.execSQL("CREATE TABLE " + table + " (name TEXT)");
        }
        old.setVersion(3);
        old.close();
        AppTestSupport.phone(TrainNet.SERVER);
        // The static DB used by the chat code is replaced with one opened over the old file.
        MainActivity.mMasterDB = MasterDB.getInstance(app);

        // An acceptance for session 7 arrives without any earlier request and still opens the chat
        // window.
        ravi.type("send " + TrainNet.PHONE + " chatJoinResToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@7");
        ListView messages = chatWindow().findViewById(R.id.chat_messages);
        ravi.type("send " + TrainNet.PHONE + " chatMessage@@" + TrainNet.CO_PASSENGER + "@@7@@Hello again");
        AppTestSupport.pumpUntil(() -> rows(messages, R.id.chatItemMsg).equals(List.of("Hello again")), 10000);
    }

    @Test
    public void stoppingTheChatOnEitherSide() throws Exception {
        // a message while no chat runs here is answered with a stop
        ravi.type("send " + TrainNet.PHONE + " chatMessage@@" + TrainNet.CO_PASSENGER + "@@3@@Anyone there?");
        // The phone is not chatting yet, so the incoming message gets a stopChat reply.
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " stopChat@@"), 10000);

        ravi.type("send " + TrainNet.PHONE + " chatJoinResToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@3");
        View window = chatWindow();
        window.findViewById(R.id.chat_close).performClick();
        // The close button sends a second stopChat; the count includes the one from the first
        // step.
        AppTestSupport.pumpUntil(() -> ravi.count("got " + TrainNet.PHONE + " stopChat@@") == 2, 10000);

        ravi.type("send " + TrainNet.PHONE + " chatJoinResToCoPassenger@@chat@@" + TrainNet.CO_PASSENGER + "@@Ravi@@4");
        View second = chatWindow();
        ravi.type("send " + TrainNet.PHONE + " stopChat@@");
        ListView messages = second.findViewById(R.id.chat_messages);
        // When the partner stops the chat, a notice row appears, shown in red and centred, and the
        // peer resets to "0".
        AppTestSupport.pumpUntil(() -> rows(messages, R.id.chatItemMsg).equals(List.of("Chat DisConnected by Partner")), 10000);
        assertEquals("0", MainActivity.chatingClientIp);
        TextView notice = messages.getChildAt(0).findViewById(R.id.chatItemMsg);
        assertEquals(main.getResources().getColor(R.color.red), notice.getCurrentTextColor());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) notice.getLayoutParams()).getRules()[RelativeLayout.CENTER_HORIZONTAL]);

        ((EditText) second.findViewById(R.id.chat_text)).setText("Still there?");
        second.findViewById(R.id.chat_send).performClick();
        // No event marks that sending has finished, so the test waits 2 s of wall time; the 5 s
        // timeout exceeds that wait.
        long settled = System.currentTimeMillis() + 2000;
        AppTestSupport.pumpUntil(() -> System.currentTimeMillis() > settled, 5000);
        // After disconnecting, a send must leave exactly one "Still there?" row, neither dropped
        // nor duplicated.
        assertEquals(1, Collections.frequency(rows(messages, R.id.chatItemMsg), "Still there?"));
    }
}
