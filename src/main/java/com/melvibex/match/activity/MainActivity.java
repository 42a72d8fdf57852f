/*
 * Shows a match-info screen inside InstantAppActivity by overriding its hooks. It supplies the
 * layout and toolbar ids and hides the toolbar. Once configuration is loaded, it turns advanced
 * animations on in the default shared preferences. It then replaces the fragment target with a
 * MatchInfoFragment for a fixed match id.
 */
package com.melvibex.match.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.match2.MatchInfoFragment;

import com.melvibex.football.base.application.InstantAppActivity;

import melvibex.soccer_gen.R;

public class MainActivity extends InstantAppActivity {

    public String logTag = "mainactivity_instant_app";

    @Override
    public int getContentView() {
        return R.layout.activity_base_main;
    }

    @Override
    public int getToolbar() {
        return R.id.app_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setDefaultToolbar() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(getToolbar());
            toolbar.setTitle("");
            // The toolbar is hidden but still installed as the support action bar.
            toolbar.setVisibility(View.GONE);
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Log.e(logTag, "error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationLoaded(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("advanced_animations", true);
        editor.putBoolean("force_disable_advanced_animations", false);
        // commit writes synchronously, so both flags are persisted before showMatchInfo runs.
        editor.commit();

        showMatchInfo("2212907");
    }

    @Override
    public void showMatchInfo(String matchId) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Bundle mostPopularBundle = new Bundle();
            // The id reaches MatchInfoFragment as its "matchid" argument.
            mostPopularBundle.putString("matchid", matchId);
            Fragment startFreshFragment = new MatchInfoFragment();
            startFreshFragment.setArguments(mostPopularBundle);
            startFreshFragment.setRetainInstance(false);
            // replace drops any fragment already in fragmenttarget, and because no back-stack
            // entry is added, pressing back does not return to it.
            fragmentTransaction.replace(R.id.fragmenttarget, startFreshFragment);
            fragmentTransaction.commit();
        } catch (Exception e) { }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity outright instead of popping fragments.
        finish();
    }
}
