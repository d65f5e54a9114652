/*
 * Reads the game settings and the opponent address from the intent, shows the title and the X and
 * O player names, and starts the BoardView with them. In mode 2, restart and back are mirrored to
 * the opponent as restartGame@@ and stopGame@@. The static handler lets other code tell this
 * screen that the opponent stopped or restarted the game, and onDestroy clears it along with
 * BoardView's statics.
 */
package com.ralvatix.ice.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatix.ice.R;
import com.ralvatix.ice.games.BoardView;
import com.ralvatix.ice.games.Model;
import com.ralvatix.ice.socketconnection.SendMessageThread;

/**
 * Tic Tac Toe against the computer (mode 1) or a co-passenger (mode 2).
 */
public class GameActivity extends Activity {

    /** what 1: the co-passenger stopped the game, what 2: the co-passenger restarted it. */
    public static Handler gameActivtyTaskHandler;

    private Model model;
    private String opponentIp;
    private BoardView board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        model = (Model) getIntent().getSerializableExtra("Model");
        opponentIp = getIntent().getStringExtra("oppnentIp");
        String title = getIntent().getStringExtra("title");
        // Without the whoIsFirstToogle extra, initTurn 0 means this side moves first; the Model
        // extra must be present, since it is read here.
        boolean meFirst = getIntent().getBooleanExtra("whoIsFirstToogle", model.getInitTurn() == 0);

        TextView titleView = (TextView) findViewById(R.id.game_title);
        if (title != null) {
            titleView.setText(title);
        }
        String me = model.getPlayer1Name() != null ? model.getPlayer1Name() : "You";
        String other = model.getPlayer2Name() != null ? model.getPlayer2Name() : "Computer";
        ((TextView) findViewById(R.id.game_players)).setText(me + " (X)  vs  " + other + " (O)");

        board = (BoardView) findViewById(R.id.game_board);
        board.startGame(model, meFirst, opponentIp, (TextView) findViewById(R.id.game_status));

        Button restart = (Button) findViewById(R.id.game_restart);
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board is reset here first, then the opponent is asked to do the same.
                board.newGame();
                sendToOpponent("restartGame@@");
            }
        });
        gameActivtyTaskHandler = new GameActivityTaskHandler();
    }

    @Override
    public void onBackPressed() {
        sendToOpponent("stopGame@@");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics stops them pointing at this finished screen and its board.
        gameActivtyTaskHandler = null;
        BoardView.oppoentCoordinates = null;
        BoardView.gameMoveTaskHandler = null;
        super.onDestroy();
    }

    private void sendToOpponent(String message) {
        // Only games against a co-passenger with a known address send anything; in mode 1 these
        // calls do nothing.
        if (model.getMode() == 2 && opponentIp != null) {
            SendMessageThread send = new SendMessageThread(this, opponentIp, message, -1, false);
            send.setPriority(Thread.MAX_PRIORITY);
            send.start();
        }
    }

    @SuppressLint("HandlerLeak")
    private class GameActivityTaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(GameActivity.this, "Your co-passenger left the game !", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                board.newGame();
                Toast.makeText(GameActivity.this, "Your co-passenger restarted the game !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
