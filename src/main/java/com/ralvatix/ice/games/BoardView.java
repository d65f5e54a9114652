/*
 * Holds a 3x3 grid of EMPTY, ME and OTHER and runs one Tic Tac Toe game on it. startGame stores
 * the settings and calls newGame, taps become playMove, and place records each move, works out a
 * winner or a full board and hands the turn over. In mode 2 this side's moves are sent to the
 * opponent's address, and the opponent's moves arrive through the static queue and handler, which
 * the constructor replaces each time a board is built; otherwise computerMove answers each move.
 * update writes the status line and asks onDraw to repaint.
 */
package com.ralvatix.ice.games;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvatix.ice.socketconnection.SendMessageThread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The 3x3 Tic Tac Toe board. This side plays X, the computer or the co-passenger plays O.
 * Against a co-passenger each move travels as gameCoordinates@@row@@column.
 */
public class BoardView extends View {

    public static final int EMPTY = 0, ME = 1, OTHER = 2;
    /** The co-passenger's moves ("row@@column") queued by the command receiver. */
    public static Queue<String> oppoentCoordinates;
    /** what 1: apply the queued moves of the co-passenger. */
    public static Handler gameMoveTaskHandler;

    private final int[][] cells = new int[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Model model;
    private boolean meFirst;
    private String opponentIp;
    private TextView statusView;
    private int turn;
    private int winner;
    private boolean over;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        oppoentCoordinates = new ConcurrentLinkedQueue<>();
        // The handler binds to the looper of the thread building the view, normally the main
        // thread, so its messages may change the board and its views.
        gameMoveTaskHandler = new GameMoveTaskHandler();
    }

    public void startGame(Model model, boolean meFirst, String opponentIp, TextView statusView) {
        this.model = model;
        this.meFirst = meFirst;
        this.opponentIp = opponentIp;
        this.statusView = statusView;
        newGame();
    }

    public void newGame() {
        for (int[] row : cells) {
            java.util.Arrays.fill(row, EMPTY);
        }
        // In mode 1 with the computer first, it plays at once on the empty board; in mode 2 with
        // the other side first, the board waits for its queued move.
        turn = meFirst ? ME : OTHER;
        winner = EMPTY;
        over = false;
        if (model.getMode() == 1 && turn == OTHER) {
            computerMove();
        }
        update();
    }

    public int getCell(int row, int column) {
        return cells[row][column];
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int column = (int) (event.getX() * 3 / getWidth());
            int row = (int) (event.getY() * 3 / getHeight());
            // Clamping keeps a touch on the right or bottom edge, e.g. x equal to the width giving
            // 3, inside the grid.
            playMove(Math.min(row, 2), Math.min(column, 2));
        }
        return true;
    }

    /** This side's move; ignored when it is not this side's turn or the cell is taken. */
    public void playMove(int row, int column) {
        // A tap after the game ends, during the other side's turn or on a taken cell leaves
        // everything unchanged.
        if (over || turn != ME || cells[row][column] != EMPTY) {
            return;
        }
        place(row, column, ME);
        // In mode 2 the move goes out as gameCoordinates@@row@@column on its own thread at top
        // priority; there is no computer reply, and the turn stays with OTHER until a queued move
        // arrives.
        if (model.getMode() == 2) {
            SendMessageThread send = new SendMessageThread(getContext(), opponentIp,
                    "gameCoordinates@@" + row + "@@" + column, -1, false);
            send.setPriority(Thread.MAX_PRIORITY);
            send.start();
        } else if (!over) {
            computerMove();
        }
        update();
    }

    private void place(int row, int column, int player) {
        cells[row][column] = player;
        // The winner is computed before the turn flips; the turn flips even when the game just
        // ended, and over then blocks further moves.
        winner = findWinner();
        over = winner != EMPTY || isFull();
        turn = player == ME ? OTHER : ME;
    }

    /** Takes a win, else blocks one, else the first free cell. */
    private void computerMove() {
        // Example: with O on (0,0) and (0,1) and (0,2) free, findLine(OTHER) returns {0,2} and the
        // computer wins; failing that, it takes a cell that would let X win, blocking it.
        int[] cell = findLine(OTHER);
        if (cell == null) {
            cell = findLine(ME);
        }
        // The fallback scans the cells row by row and stops at the first free one.
        for (int i = 0; cell == null && i < 9; i++) {
            if (cells[i / 3][i % 3] == EMPTY) {
                cell = new int[]{i / 3, i % 3};
            }
        }
        place(cell[0], cell[1], OTHER);
    }

    /** The free cell that completes a line of the player's, or null. */
    private int[] findLine(int player) {
        for (int i = 0; i < 9; i++) {
            int row = i / 3, column = i % 3;
            if (cells[row][column] == EMPTY) {
                // Each free cell is filled in turn, checked and emptied again, so the grid is
                // unchanged on return; the first match in row order is returned.
                cells[row][column] = player;
                boolean wins = findWinner() == player;
                cells[row][column] = EMPTY;
                if (wins) {
                    return new int[]{row, column};
                }
            }
        }
        return null;
    }

    private int findWinner() {
        // Cells are numbered 0 to 8 row by row, with i / 3 the row and i % 3 the column: three
        // rows, three columns and the two diagonals.
        int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
        for (int[] line : lines) {
            int first = cells[line[0] / 3][line[0] % 3];
            if (first != EMPTY && first == cells[line[1] / 3][line[1] % 3] && first == cells[line[2] / 3][line[2] % 3]) {
                return first;
            }
        }
        return EMPTY;
    }

    private boolean isFull() {
        for (int[] row : cells) {
            for (int cell : row) {
                if (cell == EMPTY) {
                    return false;
                }
            }
        }
        return true;
    }

    private void update() {
        // Missing names fall back to You for this side and Computer for the other.
        String me = model.getPlayer1Name() != null ? model.getPlayer1Name() : "You";
        String other = model.getPlayer2Name() != null ? model.getPlayer2Name() : "Computer";
        String status;
        if (winner != EMPTY) {
            status = (winner == ME ? me : other) + " won !";
        } else if (over) {
            status = "Draw !";
        } else {
            status = "Turn: " + (turn == ME ? me : other);
        }
        if (statusView != null) {
            statusView.setText(status);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(i * w, 0, i * w, getHeight(), paint);
            canvas.drawLine(0, i * h, getWidth(), i * h, paint);
        }
        for (int i = 0; i < 9; i++) {
            // Each mark is inset a fifth of the cell on every side; in a 300-pixel cell it spans
            // 60 to 240 pixels.
            float left = (i % 3) * w + w / 5, top = (i / 3) * h + h / 5, right = left + w * 3 / 5, bottom = top + h * 3 / 5;
            if (cells[i / 3][i % 3] == ME) {
                paint.setColor(Color.BLUE);
                canvas.drawLine(left, top, right, bottom, paint);
                canvas.drawLine(right, top, left, bottom, paint);
            } else if (cells[i / 3][i % 3] == OTHER) {
                paint.setColor(Color.RED);
                canvas.drawOval(left, top, right, bottom, paint);
            }
        }
    }

    private class GameMoveTaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            // Drains every queued move; a move that arrives out of turn, after the end or onto a
            // taken cell is dropped rather than kept for later.
            for (String move; (move = oppoentCoordinates.poll()) != null; ) {
                String[] rowColumn = move.split("@@");
                // Each entry is row@@column; spaces around the numbers are trimmed before parsing.
                int row = Integer.parseInt(rowColumn[0].trim()), column = Integer.parseInt(rowColumn[1].trim());
                if (!over && turn == OTHER && cells[row][column] == EMPTY) {
                    place(row, column, OTHER);
                }
            }
            update();
        }
    }
}
