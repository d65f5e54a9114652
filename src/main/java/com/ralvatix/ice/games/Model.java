package com.ralvatix.ice.games;

import java.io.Serializable;

/**
 * The settings of one Tic Tac Toe game; it travels to GameActivity as the "Model" extra.
 */
public class Model implements Serializable {

    /** 1: against the computer, 2: against a co-passenger. */
    private int mode = 1;
    /** 0: this side moves first, 1: the other side. */
    private int initTurn = 0;
    private String player1Name;
    private String player2Name;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getInitTurn() {
        return initTurn;
    }

    public void setInitTurn(int initTurn) {
        this.initTurn = initTurn;
    }

    public String getPlayer1Name() {
        return player1Name;
    }

    public void setPlayer1Name(String player1Name) {
        this.player1Name = player1Name;
    }

    public String getPlayer2Name() {
        return player2Name;
    }

    public void setPlayer2Name(String player2Name) {
        this.player2Name = player2Name;
    }
}
