package com.dortedex.canarybird;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by MainActivity when there is no active network. It only says so.
 */
public class NoIntenet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test expects this layout's first child to be the "No internet connection" text.
        setContentView(R.layout.activity_no_intenet);
    }
}
