/*
 * An activity that only shows the food order layout when it is created, with no other behaviour.
 */
package com.ralvatix.ice.foodndrinks;

import android.app.Activity;
import android.os.Bundle;

import com.ralvatix.ice.R;

public class FoodCategeriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_order_activity);
    }
}
