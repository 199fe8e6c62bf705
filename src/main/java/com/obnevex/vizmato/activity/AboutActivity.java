/*
 * The whole screen is built in code as one centered TextView, with no layout resource. That view
 * also takes the click that closes the activity.
 */
package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.capability.DeviceCapability;

/**
 * The drawer's "About" entry: the app's name and version. A tap anywhere closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setText(DeviceCapability.getAppVersionLabel(this));
        about.setGravity(Gravity.CENTER);
        // 18 is in scaled pixels, the unit setTextSize uses when no unit is given.
        about.setTextSize(18);
        about.setTypeface(DZDazzleApplication.getAppTypeface());
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(about);
    }
}
