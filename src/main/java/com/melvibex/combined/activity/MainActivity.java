package com.melvibex.combined.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.config.ConfigLoader;
import app.fixtures.MatchInfo;
import app.team.ui.H2hFragment;
import app.teamui.TeamPagerFragment;
import app.util.TeamRegistry;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import ui.playerinfo.PlayerInfoFragment;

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
    public void showTeamInfo(String gsId, String swId) {
        Bundle args = new Bundle();
        args.putString("id_gs", gsId);
        args.putString("id_sw", swId);
        Fragment fragment = new TeamPagerFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showPlayerInfo(String id, String activeTab) {
        Bundle args = new Bundle();
        args.putString("id", id);
        Fragment fragment = new PlayerInfoFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showH2H(MatchInfo match) {
        H2hFragment fragment = new H2hFragment();
        fragment.matchInfo = match;
        fragment.setArguments(new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menuType 5 is a team that is no favourite, 6 a favourite team (TeamPagerFragment).
        if (menuType == 5 || menuType == 6) {
            menu.add(Menu.NONE, R.id.action_favorite, Menu.NONE, menuType == 6 ? R.string.favorite_remove : R.string.favorite_add)
                    .setIcon(menuType == 6 ? R.drawable.star_on : R.drawable.star_off)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorite && activeTeamId != null) {
            TeamRegistry.toggleFavorite(this, FootballApplication.getInstance().countryCode, activeTeamId, activeTeamIsgs);
            menuType = menuType == 6 ? 5 : 6;
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
