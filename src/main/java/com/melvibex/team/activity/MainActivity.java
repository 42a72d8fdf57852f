package com.melvibex.team.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melvibex.football.base.application.InstantAppActivity;
import com.melvibex.section.team.fragment.TeamInfoFragment;
import com.melvibex.shared.res.AppResources;

public class MainActivity extends InstantAppActivity {

    public String logTag = "mainactivity_team_instant_app";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "on create");
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getContentView() {
        Log.d(logTag,"get content view " + AppResources.layout.activity_base_main);
        return AppResources.layout.activity_base_main;
    }



    @Override
    public int getToolbar() {
        return AppResources.id.app_toolbar;
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "on back pressed");
        finish();
    }

    @Override
    public void setDefaultToolbar(){
        try{
            Toolbar toolbar = (Toolbar) findViewById(getToolbar());

            toolbar.setTitle("");

            toolbar.setVisibility(View.GONE);

            setSupportActionBar(toolbar);
        }catch (Exception e){
            Log.e(logTag, "error " + e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void showTeamInfo(String gsId,String swId){

        Log.d(logTag,"show team info "+gsId);

        try{
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            Bundle args = new Bundle();
            args.putString("id_sw", swId);
            args.putString("id_gs", gsId);
            Fragment teamFragment = new TeamInfoFragment();
            teamFragment.setArguments(args);
            teamFragment.setRetainInstance(false);

            if (fragmentManager.findFragmentByTag("team_fragment")!=null){
                 Log.d(logTag, "replace existing fragment");
                 fragmentTransaction.replace(AppResources.id.fragmenttarget, teamFragment,"team_fragment");
            }else {
                 fragmentTransaction.add(AppResources.id.fragmenttarget, teamFragment,"team_fragment");
             }

            fragmentTransaction.d();

        }catch (Exception x ){
            Log.e(logTag, "error showing view " + x.getMessage() );
        }
    }


}
