package com.melvibex.combined.activity;

import android.os.Bundle;
import android.util.Log;

import app.config.ConfigLoader;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

/**
 * Launcher of the phone app. It runs the start-up chain (FCM token, config, purchase check) and
 * then opens the start screen, or the screen a deep link asks for.
 */
public class MainActivity extends FootballActivity {

    public String logTag = "mainactivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConfigLoader().loadState(this, new ConfigLoader.ResultCallback() {
            @Override
            public void onStateReady(ConfigLoader.ConfigState state) {
                Log.i(logTag, "config loaded " + state.configLoaded + " premium " + state.premium);
                FootballApplication.iapInitialized = state.iapChecked;
                FootballApplication.iapPremium = state.premium;
                onConfigurationLoaded(savedInstanceState);
            }
        });
    }

    public void onConfigurationLoaded(Bundle savedInstanceState) {
        setupApp(savedInstanceState);
        getIntent().putExtra("deeplinkdata", getIntent().getDataString());
        getIntent().putExtra("action", getIntent().getAction());
        if (getIntent().getStringExtra("matchid") != null) {
            showMatchInfo(getIntent().getStringExtra("matchid"));
        } else if (!handleDeepLink(getIntent())) {
            showStartMenu();
        }
    }
}
