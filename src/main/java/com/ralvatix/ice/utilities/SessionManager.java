/*
 * Each getter reads one fixed key from a private preferences file, and each setter writes that key
 * with commit, which blocks until the value is stored. Every instance opens the same file, so a
 * value written through one instance is read back through any other.
 */
package com.ralvatix.ice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the PowerBall picks (0 = unset) and the last drawn result in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "PowerBallSession";
    private static final String KEY_POWERBALL1 = "KEY_POWERBALL1";
    private static final String KEY_POWERBALL2 = "KEY_POWERBALL2";
    private static final String KEY_POWERBALL3 = "KEY_POWERBALL3";
    private static final String KEY_POWERBALL4 = "KEY_POWERBALL4";
    private static final String KEY_POWERBALL5 = "KEY_POWERBALL5";
    private static final String KEY_POWERBALL = "KEY_POWERBALL";
    private static final String KEY_POWERBALL_RESULT = "KEY_POWERBALL_RESULT";

    private final SharedPreferences pref;

    private SessionManager(Context context) {
        // The application context lets the object outlive any Activity that asked for it without
        // holding a reference to that Activity.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper is built on every call, but all of them share the same preferences file, so
     * none of them holds state of its own.
     */
    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public int getKEY_POWERBALL1() {
        return pref.getInt(KEY_POWERBALL1, 0);
    }

    public void putKEY_POWERBALL1(int value) {
        // commit writes synchronously on the calling thread, so the value is stored before the
        // method returns; apply would return before the disk write.
        pref.edit().putInt(KEY_POWERBALL1, value).commit();
    }

    public int getKEY_POWERBALL2() {
        return pref.getInt(KEY_POWERBALL2, 0);
    }

    public void putKEY_POWERBALL2(int value) {
        pref.edit().putInt(KEY_POWERBALL2, value).commit();
    }

    public int getKEY_POWERBALL3() {
        return pref.getInt(KEY_POWERBALL3, 0);
    }

    public void putKEY_POWERBALL3(int value) {
        pref.edit().putInt(KEY_POWERBALL3, value).commit();
    }

    public int getKEY_POWERBALL4() {
        return pref.getInt(KEY_POWERBALL4, 0);
    }

    public void putKEY_POWERBALL4(int value) {
        pref.edit().putInt(KEY_POWERBALL4, value).commit();
    }

    public int getKEY_POWERBALL5() {
        return pref.getInt(KEY_POWERBALL5, 0);
    }

    public void putKEY_POWERBALL5(int value) {
        pref.edit().putInt(KEY_POWERBALL5, value).commit();
    }

    /**
     * KEY_POWERBALL is a seventh pick kept under its own key, separate from the five numbered
     * ones.
     */
    public int getKEY_POWERBALL() {
        return pref.getInt(KEY_POWERBALL, 0);
    }

    public void putKEY_POWERBALL(int value) {
        pref.edit().putInt(KEY_POWERBALL, value).commit();
    }

    /** Null until a result is stored. */
    public String getKEY_POWERBALL_RESULT() {
        // Kept as one string and read back exactly as it was stored.
        return pref.getString(KEY_POWERBALL_RESULT, null);
    }

    public void putKEY_POWERBALL_RESULT(String result) {
        pref.edit().putString(KEY_POWERBALL_RESULT, result).commit();
    }
}
