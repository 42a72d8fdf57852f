/*
 * Hosts the team screen inside the shared instant-app base activity. It supplies the base layout
 * and toolbar id and hides that toolbar. When showTeamInfo is called, it places a
 * TeamPagerFragment into the fragmenttarget container under the tag team_fragment and passes both
 * ids in the fragment's arguments. Back finishes the activity outright.
 */
package com.melvibex.team.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.melvibex.football.base.application.InstantAppActivity;
import app.teamui.TeamPagerFragment;
import melvibex.soccer_gen.R;

public class MainActivity extends InstantAppActivity {

    public String logTag = "mainactivity_team_instant_app";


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

    @Override
    public void onBackPressed() {
        Log.d(logTag, "on back pressed");
        // Skips the default back handling, so fragments added by showTeamInfo are never popped one
        // by one.
        finish();
    }

    @Override
    public void setDefaultToolbar(){
        try{
            // Errors such as a missing view are logged and swallowed, leaving no support action
            // bar set.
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
    public void showTeamInfo(String gsId,String swId){

        Log.d(logTag,"show team info "+gsId);

        try{
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            Bundle args = new Bundle();
            // The ids travel under the keys id_sw and id_gs, so the fragment must read those same
            // keys; null ids are stored as null.
            args.putString("id_sw", swId);
            args.putString("id_gs", gsId);
            Fragment teamFragment = new TeamPagerFragment();
            teamFragment.setArguments(args);
            teamFragment.setRetainInstance(false);

            // Replacing when the tag already exists keeps a single team fragment; a second call
            // with new ids swaps in a fresh instance instead of updating the old one.
            if (fragmentManager.findFragmentByTag("team_fragment")!=null){
                 Log.d(logTag, "replace existing fragment");
                 fragmentTransaction.replace(R.id.fragmenttarget, teamFragment,"team_fragment");
            }else {
                 fragmentTransaction.add(R.id.fragmenttarget, teamFragment,"team_fragment");
             }

            // The commit runs later; a failure such as committing after the state is saved is
            // caught below and only logged.
            fragmentTransaction.commit();

        }catch (Exception x ){
            Log.e(logTag, "error showing view " + x.getMessage() );
        }
    }


}
