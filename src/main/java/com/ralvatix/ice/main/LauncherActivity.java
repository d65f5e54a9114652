package com.ralvatix.ice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where LoginActivity sends new users: opens the main screen and closes.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
