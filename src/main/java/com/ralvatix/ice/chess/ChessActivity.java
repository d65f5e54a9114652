/*
 * Loads the chess layout, links the board to the status text, and makes the new-game button reset
 * that same board.
 */
package com.ralvatix.ice.chess;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvatix.ice.R;

/**
 * Chess for two players on one device.
 */
public class ChessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chess);
        final ChessBoardView board = (ChessBoardView) findViewById(R.id.chess_board);
        // Linking refreshes the status at once; the board already set up its game in its
        // constructor, before any status view existed.
        board.setStatusView((TextView) findViewById(R.id.chess_status));
        findViewById(R.id.chess_new_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                board.newGame();
            }
        });
    }
}
