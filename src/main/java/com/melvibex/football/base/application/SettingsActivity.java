/*
 * Loads the preference hierarchy from R.layout.preferences after super.onCreate, which has to run
 * first so the activity's preference manager exists. Values are written to the same default
 * SharedPreferences file that SessionManager uses.
 */
package com.melvibex.football.base.application;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import melvibex.soccer_gen.R;

/**
 * The settings screen: the preferences XML with the framework preferences it is written for
 * (ExtraRingtonePreference, CustomPreferenceCat), stored in the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);
    }
}
