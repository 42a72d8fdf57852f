package com.melvibex.combined.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.config.ConfigLoader;
import app.league.LeaguePagerFragment;
import app.leagues.LeaguesPagerFragment;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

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
        if (!handleDeepLink(getIntent())) {
            showStartMenu();
        }
    }

    @Override
    public void showLeagueMenu(String country, String league, String key) {
        showLeagueMenu(country, league, key, false, null, null);
    }

    @Override
    public void showLeagueMenu(String country, String league, String key, boolean showStandings, String localTeamId, String competitionType) {
        Bundle args = new Bundle();
        args.putString("country", country);
        args.putString("league", league);
        args.putString("key", key);
        args.putString("localteam_id", localTeamId);
        if (showStandings) {
            args.putBoolean("showstandings", true);
        }
        Fragment fragment = new LeaguePagerFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showLeagueTopscorers(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putBoolean("showtopscorers", true);
        Fragment fragment = new LeaguePagerFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showLeagueOverview(String country) {
        Bundle args = new Bundle();
        args.putString("country", country);
        args.putString("title", country);
        Fragment fragment = new LeaguesPagerFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }
}
