/*
 * Plays tic-tac-toe through the app against the computer and against the co-passenger program on
 * the namespaced network. Setup starts that program, opens the main screen once the catalogue has
 * arrived, selects the third tab and clears earlier started activities; teardown stops the main
 * screen's receiver and timer through leave. The tests drive the program with typed commands such
 * as room, send and reply, and check what it and the server print as "got <address> <message>",
 * with the message fields joined by "@@". Taps, cell values, the status text and the rooms popup
 * are read from the views.
 */
package com.ralvatix.ice.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.OnTheTrain;
import com.ralvatix.ice.R;
import com.ralvatix.ice.TrainNet;
import com.ralvatix.ice.details.GameMediaAdapter;
import com.ralvatix.ice.fragments.GameRequestDialogFragment;
import com.ralvatix.ice.fragments.GamesFragment;
import com.ralvatix.ice.main.GameActivity;
import com.ralvatix.ice.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TicTacToeTest extends OnTheTrain {

    private TrainNet.StandIn ravi;
    private MainActivity main;

    @Before
    public void startTrain() throws Exception {
        // coPassenger waits for the program's ready line, so it is on the network before the main
        // screen starts.
        ravi = net.coPassenger();
        main = AppTestSupport.startOnTrain();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void stopTrain() throws Exception {
        AppTestSupport.leave(main);
    }

    private View ticTacToeTile(int viewId) {
        // Tile 0 is the tic-tac-toe tile; its thumbnail starts a game against the computer and its
        // second image is the entry to play against a person.
        return AppTestSupport.grid(main, GamesFragment.class, R.id.grid_view_Movies).getChildAt(0).findViewById(viewId);
    }

    private static void tap(GameActivity game, int row, int column) {
        BoardView board = game.findViewById(R.id.game_board);
        // Centre of the cell: on a 300-pixel board, row 2 and column 1 give x 150 and y 250.
        float x = board.getWidth() * (column + 0.5f) / 3, y = board.getHeight() * (row + 0.5f) / 3;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String status(GameActivity game) {
        return ((TextView) game.findViewById(R.id.game_status)).getText().toString();
    }

    private static int cell(GameActivity game, int row, int column) {
        return ((BoardView) game.findViewById(R.id.game_board)).getCell(row, column);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static List<String> popupRooms(PopupWindow popup) {
        ListView rooms = popup.getContentView().findViewById(R.id.quickaction_list);
        rooms.measure(0, 0);
        // Without layout the list has no row views to read.
        rooms.layout(0, 0, 1080, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rooms.getChildCount(); i++) {
            names.add(((TextView) rooms.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }

    @Test
    public void againstTheComputerWinsDrawsAndRestarts() throws Exception {
        ticTacToeTile(R.id.Thumbnail).performClick();
        GameActivity game = AppTestSupport.next(app, GameActivity.class);
        assertEquals("Turn: You", status(game));

        // The player takes 0,0 and the computer answers 0,1; tapping the taken 0,1 changes
        // nothing; 1,1 is answered by 2,2 and 1,0 by 1,2, and 2,0 then completes column 0.
        tap(game, 0, 0);
        assertEquals(BoardView.OTHER, cell(game, 0, 1));
        tap(game, 0, 1);
        assertEquals(BoardView.OTHER, cell(game, 0, 1));
        tap(game, 1, 1);
        assertEquals(BoardView.OTHER, cell(game, 2, 2));
        tap(game, 1, 0);
        assertEquals(BoardView.OTHER, cell(game, 1, 2));
        tap(game, 2, 0);
        assertEquals("You won !", status(game));

        game.findViewById(R.id.game_restart).performClick();
        for (int i = 0; i < 9; i++) {
            assertEquals(BoardView.EMPTY, cell(game, i / 3, i % 3));
        }
        // Five player moves that, with the computer's answers, fill the board without a line.
        int[][] draw = {{0, 0}, {0, 2}, {1, 1}, {1, 2}, {2, 1}};
        for (int[] move : draw) {
            tap(game, move[0], move[1]);
        }
        assertEquals("Draw !", status(game));
    }

    @Test
    public void createRoomThenInviteAndPlayACoPassenger() throws Exception {
        // The program announces room ttt to the server; waited for, so the server knows it before
        // the phone asks.
        ravi.type("room ttt");
        TrainNet.waitFor(net.server, "got " + TrainNet.CO_PASSENGER + " gameReqNew@@ttt@@");

        ticTacToeTile(R.id.imageViewVsHuman).performClick();
        // The second click comes before the first has finished, so it shows the wait toast; the
        // popup the first click opened offers actions, and its first action makes the phone
        // announce its own room with its address and user name.
        ticTacToeTile(R.id.imageViewVsHuman).performClick();
        assertEquals("Please wait.. ", ShadowToast.getTextOfLatestToast());
        LinearLayout actions = popup().getContentView().findViewById(R.id.quickaction_tracks);
        actions.getChildAt(0).performClick();
        AppTestSupport.pumpUntil(() -> net.server.saw("got " + TrainNet.PHONE + " gameReqNew@@ttt@@" + TrainNet.PHONE + "@@Asha"), 10000);
        // The static join flag must be cleared again before the rooms list is asked for.
        AppTestSupport.pumpUntil(() -> !GameMediaAdapter.doJoinGroupCalledOrNot, 10000);

        ticTacToeTile(R.id.imageViewVsHuman).performClick();
        PopupWindow popup = popup();
        // The co-passenger's room comes first, then the phone's own room, written "My Room  - "
        // with two spaces and the user name.
        AppTestSupport.pumpUntil(() -> popupRooms(popup).equals(List.of("Ravi", "My Room  - Asha")), 10000);
        ListView rooms = popup.getContentView().findViewById(R.id.quickaction_list);
        // Picking its own room only shows a toast and closes the popup.
        rooms.performItemClick(rooms.getChildAt(1), 1, 0);
        assertEquals("Please invite others !", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        ticTacToeTile(R.id.imageViewVsHuman).performClick();
        AppTestSupport.pumpUntil(() -> popupRooms(popup()).size() == 2, 10000);
        ListView again = popup().getContentView().findViewById(R.id.quickaction_list);
        // Picking the co-passenger's room sends the invitation straight to that program, carrying
        // the phone's address and user name.
        again.performItemClick(again.getChildAt(0), 0, 0);
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " gameReqToYou@@ttt@@" + TrainNet.PHONE + "@@Asha"), 10000);

        // "reply" answers on the program's connection with the phone; the acceptance opens the
        // game with the co-passenger to move first.
        ravi.type("reply gameAcceptedToYou@@ttt@@" + TrainNet.CO_PASSENGER + "@@Ravi");
        GameActivity game = AppTestSupport.next(app, GameActivity.class);
        assertEquals("Turn: Ravi", status(game));
        tap(game, 0, 0);
        // A tap while it is the other side's turn leaves the cell empty.
        assertEquals(BoardView.EMPTY, cell(game, 0, 0));
        // Coordinates are sent as row@@column.
        ravi.type("reply gameCoordinates@@1@@1");
        AppTestSupport.pumpUntil(() -> cell(game, 1, 1) == BoardView.OTHER, 10000);
        tap(game, 0, 0);
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " gameCoordinates@@0@@0"), 10000);
        ravi.type("reply gameCoordinates@@0@@1");
        AppTestSupport.pumpUntil(() -> cell(game, 0, 1) == BoardView.OTHER, 10000);
        tap(game, 2, 2);
        ravi.type("reply gameCoordinates@@2@@1");
        // 2,1 completes column 1, with 0,1 and 1,1, for the co-passenger.
        AppTestSupport.pumpUntil(() -> "Ravi won !".equals(status(game)), 10000);
    }

    @Test
    public void invitationIsAcceptedOrRejected() throws Exception {
        // "send" makes the program connect to the phone's address itself.
        ravi.type("send " + TrainNet.PHONE + " gameReqToYou@@ttt@@" + TrainNet.CO_PASSENGER + "@@Ravi");
        DialogFragment reject = request();
        assertEquals("Ravi is requesting to play the game Tic Tac Toe !",
                ((TextView) reject.getDialog().findViewById(R.id.textViewFgrTitle)).getText().toString());
        reject.getDialog().findViewById(R.id.buttonFgrReject).performClick();
        // Reject dismisses the dialog.
        AppTestSupport.pumpUntil(() -> !reject.isAdded(), 5000);

        ravi.type("send " + TrainNet.PHONE + " gameReqToYou@@ttt@@" + TrainNet.CO_PASSENGER + "@@Ravi");
        DialogFragment accept = request();
        accept.getDialog().findViewById(R.id.buttonFgrAccept).performClick();
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " gameAcceptedToYou@@ttt@@" + TrainNet.PHONE + "@@Asha")
                && net.server.saw("got " + TrainNet.PHONE + " gameStartedResponse@@ttt@@"), 10000);
        // Exactly one line from the phone reached the program, the acceptance, so the rejection
        // sent nothing to it.
        assertEquals(1, ravi.count("got " + TrainNet.PHONE));
        GameActivity game = AppTestSupport.next(app, GameActivity.class);
        // The invited side moves first here, shown as "Turn: Me".
        assertEquals("Turn: Me", status(game));
        tap(game, 2, 2);
        AppTestSupport.pumpUntil(() -> ravi.saw("got " + TrainNet.PHONE + " gameCoordinates@@2@@2"), 10000);

        ravi.type("reply restartGame@@");
        // A restart from the other side clears the board, and a stop finishes the game screen;
        // each shows its own toast.
        AppTestSupport.pumpUntil(() -> cell(game, 2, 2) == BoardView.EMPTY, 10000);
        assertEquals("Your co-passenger restarted the game !", ShadowToast.getTextOfLatestToast());
        ravi.type("reply stopGame@@");
        AppTestSupport.pumpUntil(game::isFinishing, 10000);
        assertEquals("Your co-passenger left the game !", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls until a GameRequestDialogFragment is added and already has its dialog; the one-element
     * array carries the match out of the lambda, which cannot assign a local.
     */
    private DialogFragment request() throws InterruptedException {
        DialogFragment[] found = new DialogFragment[1];
        AppTestSupport.pumpUntil(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GameRequestDialogFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                    found[0] = (DialogFragment) fragment;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }
}
