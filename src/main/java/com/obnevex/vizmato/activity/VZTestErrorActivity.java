/*
 * Shows the text passed in the ERROR extra in a scrollable view and prints a stack trace to the
 * log each time it is created.
 */
package com.obnevex.vizmato.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnevex.vizmato.R;

public class VZTestErrorActivity extends AppCompatActivity {

    /**
     * Intent extra key for the message; a missing extra sets the view to null text.
     */
    public static final String ERROR = "ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framework_error);

        TextView errorView = (TextView) findViewById(R.id.error_text);
        errorView.setMovementMethod(new ScrollingMovementMethod());
        errorView.setText(getIntent().getStringExtra(ERROR));
        // Prints a stack trace for debugging
        new NullPointerException(ERROR).printStackTrace();
    }
}
