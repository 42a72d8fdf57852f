/*
 * Hosts the agenda screen on top of InstantAppActivity. The base class gets a layout id and a
 * toolbar id, and the toolbar is installed as the action bar but hidden. Each agenda request
 * commits a new pager fragment into the container, and a back press closes the activity outright.
 */
package com.melvibex.agenda.activity;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.melvibex.football.base.application.InstantAppActivity;

import agenda.ViewPagerAgendaFragment;

import melvibex.soccer_gen.R;

/**
 * Supplies the layout and toolbar ids for this screen and shows ViewPagerAgendaFragment in
 * R.id.fragmenttarget under the tag "agenda_fragment".
 */
public class MainActivity extends InstantAppActivity {

  /**
   * Log tag for every message here; it is a public, non-final field, so other code can change it.
   */
  public String tag = "mainactivity_team_instant_app";

  /**
   * Only logs; the rest of creation is left to the base class.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(tag, "on create");
    super.onCreate(savedInstanceState);
  }

  @Override
  public int getContentView() {
    Log.d(tag, "get content view " + R.layout.activity_base_main);
    return R.layout.activity_base_main;
  }

  @Override
  public int getToolbar() {
    return R.id.app_toolbar;
  }

  /**
   * Calls finish() and not the superclass handler, so the activity closes on the first back press.
   */
  @Override
  public void onBackPressed() {
    Log.d(tag, "on back pressed");
    finish();
  }

  /**
   * A missing toolbar view fails at setTitle and a view of another type fails at the cast; either
   * exception is logged and swallowed, and no action bar is set.
   */
  @Override
  public void setDefaultToolbar() {
    try {
      Toolbar toolbar = (Toolbar) this.findViewById(getToolbar());
      toolbar.setTitle("");
      toolbar.setVisibility(View.GONE);
      this.setSupportActionBar(toolbar);
    } catch (Exception e) {
      Log.e(tag, "error " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Passes null, so the fragment gets an empty arguments bundle with no date.
   */
  @Override
  public void showAgenda() {
    showAgenda(null);
  }

  @Override
  public void showAgenda(String agendaId) {
    Log.d(tag, "show bravovik info ");
    try {
      FragmentManager fManager = getSupportFragmentManager();
      FragmentTransaction transaction = fManager.beginTransaction();
      Bundle bundle = new Bundle();
      if (agendaId != null) {
        bundle.putString("date", agendaId);
      }
      // A fresh fragment, given the linked date if any, is built on every call, and it is not
      // retained across configuration changes.
      Fragment fragment = new ViewPagerAgendaFragment();
      fragment.setArguments(bundle);
      fragment.setRetainInstance(false);
      // The first call adds the fragment. Later calls, once a fragment with this tag exists,
      // replace whatever the container holds.
      if (fManager.findFragmentByTag("agenda_fragment") != null) {
        Log.d(tag, "replace existing fragment");
        transaction.replace(R.id.fragmenttarget, fragment, "agenda_fragment");
      } else {
        transaction.add(R.id.fragmenttarget, fragment, "agenda_fragment");
      }
      // commit() is queued, not run at once; if the activity state was already saved it throws,
      // and the catch below only logs it.
      transaction.commit();
    } catch (Exception e) {
      Log.e(tag, "error showing view " + e.getMessage());
    }
  }


}
