package com.eldalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import melvibex.soccer_gen.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, before any later view lookups.
        setContentView(R.layout.activity_main);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
