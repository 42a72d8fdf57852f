/*
 * Hosts the voting ranking screen inside the shared instant-app base activity. It supplies the
 * base layout and toolbar id and hides that toolbar. Once the base class reports its configuration
 * loaded, it places a ViewPagerRankingFragment into the fragmenttarget container under the tag
 * top_voters_fragment. Back closes the activity instead of popping fragments.
 */
package com.melvibex.bravovik.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.melvibex.football.base.application.InstantAppActivity;

import voting.ui.ViewPagerRankingFragment;

import melvibex.soccer_gen.R;

public class MainActivity extends InstantAppActivity {

    public String logTag = "mainactivity_bravovik_instant_app";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "on create");
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getContentView() {
        Log.d(logTag,"get content view " + R.layout.activity_base_main);
        return R.layout.activity_base_main;
    }



    @Override
    public int getToolbar() {
        return R.id.app_toolbar;
    }

    /**
     * Calls finish() instead of the default handling, so any fragment back stack is never unwound
     * and one back press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(logTag, "on back pressed");
        finish();
    }

    @Override
    public void setDefaultToolbar(){
        try{
            // Any failure here, such as the id not resolving to a Toolbar, is caught and logged,
            // leaving the activity without a support action bar.
            Toolbar toolbar = (Toolbar) findViewById(getToolbar());

            toolbar.setTitle("");

            toolbar.setVisibility(View.GONE);

            setSupportActionBar(toolbar);
        }catch (Exception e){
            Log.e(logTag, "error " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationLoaded(Intent intent) {
        super.onConfigurationLoaded(intent);
        // Runs after the base class has handled the intent, so the ranking screen is shown only
        // once configuration exists; the flag passed here is not read by showBravoVik.
        showBravoVik(false);
    }

    @Override
    public void showBravoVik(boolean refreshMembers){

        Log.d(logTag,"show bravovik info ");

        try{
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            Bundle args = new Bundle();
            Fragment topVoterFragment = new ViewPagerRankingFragment();
            topVoterFragment.setArguments(args);
            topVoterFragment.setRetainInstance(false);

            // The tag check decides between add and replace, so repeated calls keep exactly one
            // tagged fragment in the container instead of stacking copies.
            if (fragmentManager.findFragmentByTag("top_voters_fragment")!=null){
                 Log.d(logTag, "replace existing fragment");
                 fragmentTransaction.replace(R.id.fragmenttarget, topVoterFragment,"top_voters_fragment");
            }else {
                 fragmentTransaction.add(R.id.fragmenttarget, topVoterFragment,"top_voters_fragment");
             }

            // commit() schedules the transaction to run later; if the activity state is already
            // saved it throws, which the catch below logs and swallows.
            fragmentTransaction.commit();

        }catch (Exception x ){
            Log.e(logTag, "error showing view " + x.getMessage() );
        }
    }


}
