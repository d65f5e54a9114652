/*
 * Plays chess on the app's chess screen through touch events, as a user would. Setup registers a
 * user with discovery on loopback, opens the third tab of the main screen, clicks the second tile,
 * checks that ChessActivity was started and builds that activity from the same intent. tap turns a
 * square name into the pixel centre of that square, and piece reads the board with row 0 as rank
 * 8. The tests cover pawn moves and alternating turns, capture and promotion, refused moves,
 * winning by taking the king, and the new-game button.
 */
package com.ralvatix.ice.chess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralvatix.ice.AppTestSupport;
import com.ralvatix.ice.R;
import com.ralvatix.ice.fragments.GamesFragment;
import com.ralvatix.ice.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessTest {

    private ChessActivity chess;
    private ChessBoardView board;

    @Before
    public void openChessFromTheGamesTab() {
        Application app = AppTestSupport.registeredPhone("127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Drops activities started earlier, so the next started activity is the one from the tile
        // click.
        shadowOf(app).clearNextStartedActivities();
        // Child 1 is the second tile; grid lays the list out first so the child exists.
        AppTestSupport.grid(main, GamesFragment.class, R.id.grid_view_Movies).getChildAt(1).findViewById(R.id.Thumbnail).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ChessActivity.class.getName(), started.getComponent().getClassName());
        chess = Robolectric.buildActivity(ChessActivity.class, started).setup().get();
        board = chess.findViewById(R.id.chess_board);
    }

    /** Taps the square, e.g. "e2". */
    private void tap(String square) {
        // For "e2": column 4 and row 8 - 2 = 6; on a board 800 pixels wide the tap lands at x 450,
        // y 650. The width sizes both axes, so the board is taken as square.
        int column = square.charAt(0) - 'a', row = 8 - (square.charAt(1) - '0');
        float size = board.getWidth() / 8f;
        float x = (column + 0.5f) * size, y = (row + 0.5f) * size;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void move(String from, String to) {
        tap(from);
        tap(to);
    }

    private char piece(String square) {
        // Uppercase letters are white pieces, lowercase black and '.' an empty square, as the
        // assertions show.
        return board.getPiece(8 - (square.charAt(1) - '0'), square.charAt(0) - 'a');
    }

    private String status() {
        return ((TextView) chess.findViewById(R.id.chess_status)).getText().toString();
    }

    @Test
    public void pawnsMoveAndTurnsAlternate() {
        assertEquals("White to move", status());
        move("e2", "e4");
        assertEquals('P', piece("e4"));
        assertEquals('.', piece("e2"));
        assertEquals("Black to move", status());
        move("e7", "e5");
        assertEquals('p', piece("e5"));
        assertEquals("White to move", status());
    }

    @Test
    public void pawnCapturesDiagonallyAndIsCrownedOnTheLastRank() {
        // The a-pawn takes on b5, goes to a6, takes on b7 and then takes the rook on a8, where it
        // must become a queen.
        String[] game = {"a2", "a4", "b7", "b5", "a4", "b5", "a7", "a6", "b5", "a6", "c8", "b7", "a6", "b7", "b8", "c6", "b7", "a8"};
        for (int i = 0; i < game.length; i += 2) {
            move(game[i], game[i + 1]);
        }
        assertEquals('Q', piece("a8"));
        assertEquals("Black to move", status());
    }

    @Test
    public void illegalTargetsAreRefusedAndTheTurnStays() {
        move("a1", "a3");
        assertEquals('R', piece("a1"));
        assertEquals('.', piece("a3"));
        // A knight's shape, yet d2 holds a white pawn, so it is refused.
        move("b1", "d2");
        assertEquals('N', piece("b1"));
        assertEquals('P', piece("d2"));
        assertEquals("White to move", status());
        // b3 is no knight move; the knight stays selected, so the next single tap on c3 moves it.
        move("b1", "b3");
        tap("c3");
        assertEquals('N', piece("c3"));
        assertEquals('.', piece("b3"));
        assertEquals("Black to move", status());
    }

    @Test
    public void capturingTheKingWinsAndNewGameRestarts() {
        move("e2", "e4");
        move("f7", "f6");
        move("d1", "h5");
        move("g7", "g5");
        // The queen goes h5, g6, f7 to e8, a line opened by f7-f6, and takes the king.
        move("h5", "e8");
        assertEquals("White wins !", status());
        assertEquals('Q', piece("e8"));
        // After a win, moves are refused.
        move("g8", "f6");
        assertEquals('n', piece("g8"));

        chess.findViewById(R.id.chess_new_game).performClick();
        assertEquals("White to move", status());
        assertEquals('k', piece("e8"));
        assertEquals('Q', piece("d1"));
        assertEquals('.', piece("e4"));
    }
}
