/*
 * Keeps an 8x8 grid of piece letters, with '.' for an empty square, and plays a two-player game on
 * it by taps. A tap on a piece of the side to move selects it, a later tap on a square that
 * canMove accepts moves it there, and the turn flips. Taking a king ends the game and freezes the
 * board until newGame. update pushes the turn or winner to the status view and asks for a redraw,
 * and onDraw paints the squares, the selection and the pieces from the same grid.
 */
package com.ralvatix.ice.chess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A chess board for two players on one device. Row 0 is black's back rank, row 7 white's.
 * Pieces are letters: upper case white, lower case black (K Q R B N P); check, castling and en
 * passant are not played.
 */
public class ChessBoardView extends View {

    /**
     * Sixty-four letters read row by row, eight per row, so index i lands on row i / 8, column i %
     * 8.
     */
    private static final String START = "rnbqkbnrpppppppp................................PPPPPPPPRNBQKBNR";
    private final char[][] board = new char[8][8];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView statusView;
    private boolean whiteToMove;
    /**
     * -1 in both means no piece is selected.
     */
    private int selectedRow = -1, selectedColumn = -1;
    /**
     * Null while the game runs, else the winning side's name; once set, taps are ignored until
     * newGame.
     */
    private String winner;

    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        newGame();
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
        update();
    }

    public void newGame() {
        for (int i = 0; i < 64; i++) {
            board[i / 8][i % 8] = START.charAt(i);
        }
        whiteToMove = true;
        selectedRow = selectedColumn = -1;
        winner = null;
        update();
    }

    public char getPiece(int row, int column) {
        return board[row][column];
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps the touch to one of eight columns; the min keeps a touch on the very right edge
            // in range, e.g. width 800 and x 800 give 8, clamped to 7.
            int column = Math.min(7, (int) (event.getX() * 8 / getWidth()));
            int row = Math.min(7, (int) (event.getY() * 8 / getHeight()));
            tap(row, column);
        }
        return true;
    }

    private void tap(int row, int column) {
        if (winner != null) {
            return;
        }
        char piece = board[row][column];
        // A tap on one of the mover's own pieces always selects it, even with another piece
        // already selected, so changing the choice needs no extra tap.
        if (piece != '.' && isWhite(piece) == whiteToMove) {
            selectedRow = row;
            selectedColumn = column;
        } else if (selectedRow >= 0 && canMove(selectedRow, selectedColumn, row, column)) {
            char moving = board[selectedRow][selectedColumn];
            // Capturing a king names the mover as winner before the move is made; the move still
            // completes and the turn still flips, but tap returns early from then on.
            if (Character.toUpperCase(piece) == 'K') {
                winner = whiteToMove ? "White" : "Black";
            }
            // A pawn only advances toward its own forward side, so reaching row 0 or 7 means the
            // far rank; it always becomes a queen of the mover's colour.
            if (Character.toUpperCase(moving) == 'P' && (row == 0 || row == 7)) {
                moving = whiteToMove ? 'Q' : 'q';
            }
            board[row][column] = moving;
            board[selectedRow][selectedColumn] = '.';
            selectedRow = selectedColumn = -1;
            whiteToMove = !whiteToMove;
        }
        update();
    }

    private static boolean isWhite(char piece) {
        return Character.isUpperCase(piece);
    }

    private boolean canMove(int fromRow, int fromColumn, int toRow, int toColumn) {
        char piece = board[fromRow][fromColumn];
        char target = board[toRow][toColumn];
        // The non-empty test matters because '.' is not upper case and would otherwise count as a
        // black piece.
        if (target != '.' && isWhite(target) == isWhite(piece)) {
            return false;
        }
        int dRow = toRow - fromRow, dColumn = toColumn - fromColumn;
        switch (Character.toUpperCase(piece)) {
            case 'P': {
                // White pawns start on row 6 and move toward row 0, black ones start on row 1 and
                // move toward row 7. A double step, e.g. white from (6,4) to (4,4), also needs
                // (5,4) and the target empty.
                int forward = isWhite(piece) ? -1 : 1;
                int startRow = isWhite(piece) ? 6 : 1;
                if (dColumn == 0 && target == '.') {
                    return dRow == forward
                            || (dRow == 2 * forward && fromRow == startRow && board[fromRow + forward][fromColumn] == '.');
                }
                // Diagonal steps are only captures: one column sideways, one row forward, onto an
                // occupied square.
                return Math.abs(dColumn) == 1 && dRow == forward && target != '.';
            }
            case 'N':
                // The product is 2 in size only for steps of 1 and 2 in either order, e.g. dRow -2
                // and dColumn 1 give |-2| = 2.
                return Math.abs(dRow * dColumn) == 2;
            case 'K':
                return Math.max(Math.abs(dRow), Math.abs(dColumn)) == 1;
            case 'B':
                // The shape test runs first and && skips pathClear otherwise, so pathClear only
                // ever walks a straight or diagonal line and stays on the board.
                return Math.abs(dRow) == Math.abs(dColumn) && pathClear(fromRow, fromColumn, toRow, toColumn);
            case 'R':
                return (dRow == 0 || dColumn == 0) && pathClear(fromRow, fromColumn, toRow, toColumn);
            case 'Q':
                return (dRow == 0 || dColumn == 0 || Math.abs(dRow) == Math.abs(dColumn))
                        && pathClear(fromRow, fromColumn, toRow, toColumn);
            default:
                return false;
        }
    }

    /** True when the squares strictly between the two are empty (and the squares differ). */
    private boolean pathClear(int fromRow, int fromColumn, int toRow, int toColumn) {
        // Each step is -1, 0 or 1 toward the target; e.g. from (7,0) to (4,3) it steps (-1,+1) and
        // checks (6,1) and (5,2).
        int stepRow = Integer.signum(toRow - fromRow), stepColumn = Integer.signum(toColumn - fromColumn);
        if (stepRow == 0 && stepColumn == 0) {
            return false;
        }
        for (int r = fromRow + stepRow, c = fromColumn + stepColumn; r != toRow || c != toColumn; r += stepRow, c += stepColumn) {
            if (board[r][c] != '.') {
                return false;
            }
        }
        return true;
    }

    private void update() {
        if (statusView != null) {
            statusView.setText(winner != null ? winner + " wins !" : (whiteToMove ? "White" : "Black") + " to move");
        }
        // invalidate schedules onDraw, which repaints the whole board from the grid.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Squares use the shorter side, so the board stays square and sits at the top left of a
        // taller or wider view.
        float size = Math.min(getWidth(), getHeight()) / 8f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.5f);
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 8; column++) {
                float left = column * size, top = row * size;
                // The selected square gets its own colour; the others alternate by the parity of
                // row + column.
                paint.setColor(row == selectedRow && column == selectedColumn ? Color.rgb(0xFF, 0xD5, 0x4F)
                        : (row + column) % 2 == 0 ? Color.rgb(0xEE, 0xEE, 0xD2) : Color.rgb(0x76, 0x96, 0x56));
                canvas.drawRect(left, top, left + size, top + size, paint);
                char piece = board[row][column];
                if (piece != '.') {
                    paint.setColor(isWhite(piece) ? Color.WHITE : Color.BLACK);
                    canvas.drawCircle(left + size / 2, top + size / 2, size * 0.4f, paint);
                    paint.setColor(isWhite(piece) ? Color.BLACK : Color.WHITE);
                    // Each piece is a disc in its side's colour with the upper-case letter in the
                    // opposite colour; 0.68 of the square puts the baseline just below centre for
                    // a letter half a square tall.
                    canvas.drawText(String.valueOf(Character.toUpperCase(piece)), left + size / 2, top + size * 0.68f, paint);
                }
            }
        }
    }
}
