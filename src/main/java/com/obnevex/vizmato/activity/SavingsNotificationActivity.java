/*
 * Finishes as soon as it is created and shows nothing.
 */
package com.obnevex.vizmato.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SavingsNotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();

    }
}
