package com.melvibex.combined.activity;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.adapters.SearchSuggestionAdapter;
import app.config.ConfigLoader;
import app.football.fragments.SearchViewPagerFragment;
import app.util.SearchHistory;
import app.util.TeamDbHelper;

import callbacks.CompletionCallback;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.view.SearchViewCustom;

import melvibex.soccer_gen.R;

import news.NewsPagerFragment;
import ranking.RankingPagerFragment;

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
        TeamDbHelper.installLanguagePackAsync(FootballApplication.getInstance().countryCode, this, new CompletionCallback() {
            @Override
            public void onComplete() {
                Log.i(logTag, "language pack checked");
            }
        });
        getIntent().putExtra("deeplinkdata", getIntent().getDataString());
        getIntent().putExtra("action", getIntent().getAction());
        if (getIntent().getStringExtra("matchid") != null) {
            showMatchInfo(getIntent().getStringExtra("matchid"));
        } else if (!handleDeepLink(getIntent())) {
            showStartMenu();
        }
    }

    @Override
    public void showNews(String gid) {
        Bundle bundle = new Bundle();
        bundle.putString("lang", gid);
        Fragment fragment = new NewsPagerFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void showRanking() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, new RankingPagerFragment()).addToBackStack(null).commit();
    }

    @Override
    public void showRanking(String id) {
        showRanking();
    }

    @Override
    public void showSearchResult(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        Fragment fragment = new SearchViewPagerFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchViewCustom searchView = (SearchViewCustom) menu.findItem(R.id.action_search).getActionView();
        final SearchSuggestionAdapter suggestions = new SearchSuggestionAdapter(this, null);
        searchView.setActivity(this);
        searchView.setSuggestionsAdapter(suggestions);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearchResult(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // An empty field suggests the recent searches, typed text the online results.
                if (TextUtils.isEmpty(text)) {
                    new SearchHistory().queryHistory(MainActivity.this, new SearchHistory.CursorCallback() {
                        @Override
                        public void onCursorReady(MatrixCursor c) {
                            suggestions.changeCursor(c);
                        }
                    });
                } else {
                    TeamDbHelper.getDefaultInstance(MainActivity.this).searchTeams(MainActivity.this, text, new TeamDbHelper.CursorCallback() {
                        @Override
                        public void onResult(MatrixCursor c) {
                            suggestions.changeCursor(c);
                        }
                    });
                }
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor c = suggestions.getCursor();
                c.moveToPosition(position);
                String id = c.getString(c.getColumnIndex("_id"));
                String name = c.getString(c.getColumnIndex("suggest_text_1"));
                String key = c.getString(c.getColumnIndex("leaguekey"));
                String country = c.getString(c.getColumnIndex("country"));
                int type = c.getInt(c.getColumnIndex("type"));
                // History rows are "name|type|id|country", the id of a league being its key.
                new SearchHistory().addItem(MainActivity.this, name, type == 2 ? key : id, country, type);
                if (type == 1) {
                    showTeamInfo(id, null);
                } else if (type == 2) {
                    showLeagueMenu(country, name, key);
                } else {
                    showPlayerInfo(id, name);
                }
                return true;
            }
        });
        return true;
    }
}
