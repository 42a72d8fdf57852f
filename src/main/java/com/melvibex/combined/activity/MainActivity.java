/*
 * Hosts every phone screen in one fragment container, fragmenttarget. Start-up waits for the
 * asynchronous config state, then onConfigurationLoaded sets up the app and picks the first screen
 * from a matchid extra, a deep link or the start menu. Each show method packs its arguments into a
 * Bundle and swaps the container's fragment through show, which keeps the back stack. The options
 * menu is rebuilt from the menuType and the active team or league fields of FootballActivity, and
 * banner and interstitial ads are loaded through one shared request builder.
 */
package com.melvibex.combined.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import ads.request.AdRequestFactory;

import app.adapters.SearchSuggestionAdapter;
import app.config.ConfigLoader;
import app.fixtures.MatchInfo;
import app.fixtures.MatchEvent;
import app.football.fragments.BaseViewPagerFragment;
import app.football.fragments.HomeViewPagerFragment;
import app.football.fragments.SearchViewPagerFragment;
import app.match2.MatchInfoFragment;
import app.team.ui.H2hFragment;
import app.teamui.TeamPagerFragment;
import app.util.MatchRegistry;
import app.util.SearchHistory;
import app.util.TeamDbHelper;
import app.util.TeamRegistry;
import app.webview.WebViewFragment;
import app.webview.WebViewFragment2;

import callbacks.CompletionCallback;
import callbacks.DatePickable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.SettingsActivity;
import com.melvibex.football.base.view.SearchViewCustom;

import config.AdSettings;

import melvibex.soccer_gen.R;

import news.NewsPagerFragment;
import notice.NoticeDialogFragment;
import ranking.RankingPagerFragment;
import agenda.ViewPagerAgendaFragment;
import app.league.LeaguePagerFragment;
import app.leagues.LeaguesPagerFragment;
import app.forum.ChatViewPagerFragment;
import app.forum.ForumViewPagerFragment;
import voting.ui.ViewPagerRankingFragment;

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
        // Nothing else is built until the config state arrives. savedInstanceState is captured so
        // the callback can pass it on, and the IAP flags are stored on the application before any
        // screen is opened.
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
        // Runs first, before the language pack check and the choice of the first screen.
        setupApp(savedInstanceState);
        // The language pack check runs in the background and its end is only logged. The first
        // screen does not wait for it.
        TeamDbHelper.installLanguagePackAsync(FootballApplication.getInstance().countryCode, this, new CompletionCallback() {
            @Override
            public void onComplete() {
                Log.i(logTag, "language pack checked");
            }
        });
        // The intent's data URI and action are copied into the extras as deeplinkdata and action
        // before the deep link is handled.
        getIntent().putExtra("deeplinkdata", getIntent().getDataString());
        getIntent().putExtra("action", getIntent().getAction());
        // A matchid extra wins over any deep link. The start menu opens only when handleDeepLink
        // returns false, so it is not opened on top of a handled link.
        if (getIntent().getStringExtra("matchid") != null) {
            showMatchInfo(getIntent().getStringExtra("matchid"));
        } else if (!handleDeepLink(getIntent())) {
            showStartMenu();
        }
        // The notice dialog is shown above whichever screen was chosen.
        if (NoticeDialogFragment.shouldShowNotice(this)) {
            NoticeDialogFragment.newInstance().show(getSupportFragmentManager(), "notice");
        }
    }

    @Override
    public void showStartMenu(boolean showLive, boolean showToday) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showLive", showLive);
        bundle.putBoolean("showToday", showToday);
        Fragment fragment = new HomeViewPagerFragment();
        fragment.setArguments(bundle);
        // Not added to the back stack, so back does not return to the screen it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).commit();
    }

    @Override
    public void showNews(String gid) {
        Bundle bundle = new Bundle();
        // The gid is passed as the lang argument of the news pager.
        bundle.putString("lang", gid);
        Fragment fragment = new NewsPagerFragment();
        show(fragment, bundle);
    }

    @Override
    public void showRanking() {
        show(new RankingPagerFragment(), new Bundle());
    }

    @Override
    public void showRanking(String id) {
        // The id is ignored, so every ranking request opens the same pager.
        showRanking();
    }

    @Override
    public void showSearchResult(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        Fragment fragment = new SearchViewPagerFragment();
        show(fragment, bundle);
    }

    @Override
    public void showTeamInfo(String gsId, String swId) {
        Bundle args = new Bundle();
        args.putString("id_gs", gsId);
        args.putString("id_sw", swId);
        Fragment fragment = new TeamPagerFragment();
        show(fragment, args);
    }

    @Override
    public void showPlayerInfo(String id, String activeTab) {
        Bundle args = new Bundle();
        args.putString("id", id);
        // Only id is passed on; activeTab is not used.
        Fragment fragment = new PlayerInfoFragment();
        show(fragment, args);
    }

    @Override
    public void showH2H(MatchInfo match) {
        H2hFragment fragment = new H2hFragment();
        // The match is set on a field, not put in the arguments, which stay empty.
        fragment.matchInfo = match;
        show(fragment, new Bundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final SearchViewCustom searchView = (SearchViewCustom) menu.findItem(R.id.action_search).getActionView();
        // The adapter starts with no cursor, and each text change swaps in a new one.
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
                            if (TextUtils.isEmpty(searchView.getQuery())) { // an answer for text typed since is not replaced
                                suggestions.changeCursor(c);
                            }
                        }
                    });
                } else {
                    TeamDbHelper.getDefaultInstance(MainActivity.this).searchTeams(MainActivity.this, text, new TeamDbHelper.CursorCallback() {
                        @Override
                        public void onResult(MatrixCursor c) {
                            // Results can arrive out of order, so a cursor is used only if its
                            // text still equals the field. Typing "ars" and then "arse" drops a
                            // late answer for "ars".
                            if (text.equals(searchView.getQuery().toString())) {
                                suggestions.changeCursor(c);
                            }
                        }
                    });
                }
                // Returning true tells the SearchView the change was handled here.
                return true;
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves selection to the default behaviour.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                Cursor c = suggestions.getCursor();
                // The cursor is read by position, so it must still hold the row that was clicked.
                c.moveToPosition(position);
                String id = c.getString(c.getColumnIndex("_id"));
                String name = c.getString(c.getColumnIndex("suggest_text_1"));
                String key = c.getString(c.getColumnIndex("leaguekey"));
                String country = c.getString(c.getColumnIndex("country"));
                int type = c.getInt(c.getColumnIndex("type"));
                // History rows are "name|type|id|country", the id of a league being its key.
                new SearchHistory().addItem(MainActivity.this, name, type == 2 ? key : id, country, type);
                // Type 1 opens the team and type 2 the league by country, name and key. Any other
                // type is treated as a player, with the name passed as the second argument.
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
        // menuType 5 is a team that is no favourite, 6 a favourite team (TeamPagerFragment), 1 and 2 the same for a league (LeaguePagerFragment).
        if (menuType == 5 || menuType == 6 || menuType == 1 || menuType == 2) {
            // Types 6 and 2 are the favourite cases, so the item offers removal with a filled
            // star, while 5 and 1 offer adding with an empty star.
            boolean favorite = menuType == 6 || menuType == 2;
            menu.add(Menu.NONE, R.id.action_favorite, Menu.NONE, favorite ? R.string.favorite_remove : R.string.favorite_add)
                    .setIcon(favorite ? R.drawable.star_on : R.drawable.star_off)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // menuType 3 is a loaded match, whose share item the screen sets up; 10 the agenda, which picks a day.
        if (menuType == 3) {
            menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (menuType == 10) {
            menu.add(Menu.NONE, R.id.action_date, Menu.NONE, R.string.pick_date).setIcon(R.drawable.ic_menu_date)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // menuType 12 is a screen with the sign-in menu (top voters, forum), which the screen adds.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
        // Other fragment types get no extra items, even with these menu types.
        if ((menuType == 12 || menuType == 3) && screen instanceof BaseViewPagerFragment) {
            ((BaseViewPagerFragment) screen).setupMenu(menu);
        }
        // Always true, so the menu is always displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // League favourites are checked first. They need menuType 1 or 2 and a league key, and are
        // stored under that key as "league|country".
        if (item.getItemId() == R.id.action_favorite && (menuType == 1 || menuType == 2) && activeLeagueKey != null) {
            MatchRegistry.toggleFavorite(this, activeLeagueKey, activeLeague + "|" + activeCountry);
            // Flipping menuType and invalidating makes onCreateOptionsMenu run again, so the star
            // and label follow the new state: 2 becomes 1 and 1 becomes 2.
            menuType = menuType == 2 ? 1 : 2;
            supportInvalidateOptionsMenu();
            return true;
        }
        // The fragment found by datePickableFragmentId must implement DatePickable, otherwise the
        // date item falls through to the base class.
        Fragment datePickable = getSupportFragmentManager().findFragmentById(datePickableFragmentId);
        if (item.getItemId() == R.id.action_date && datePickable instanceof DatePickable) {
            ((DatePickable) datePickable).showDatePicker();
            return true;
        }
        // Team favourites need only an active team id, and the toggle uses the app's country code
        // and activeTeamIsgs. Afterwards menuType 6 becomes 5 and any other value becomes 6.
        if (item.getItemId() == R.id.action_favorite && activeTeamId != null) {
            TeamRegistry.toggleFavorite(this, FootballApplication.getInstance().countryCode, activeTeamId, activeTeamIsgs);
            menuType = menuType == 6 ? 5 : 6;
            supportInvalidateOptionsMenu();
            return true;
        }
        // Anything not handled here goes to FootballActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showStartMenu() {
        // In experimental mode the start screen is a web view instead of the home pager, also kept
        // off the back stack.
        if (isExperimentalMode()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, new WebViewFragment()).commit();
        } else {
            showStartMenu(false, false);
        }
    }

    @Override
    public void showSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void showSpecialItem(MatchEvent item, boolean cache) {
        WebViewFragment2 fragment = new WebViewFragment2();
        Bundle args = new Bundle();
        // The event's type field is passed as the url argument; cache is not used.
        args.putString("url", item.type);
        show(fragment, args);
    }

    @Override
    public void createBannerAd() {
        // bannerAdCreated limits this to one AdView per activity. The flag is set right after
        // loadAd whatever the load result, so a failed load is not retried here.
        if (bannerAdCreated || !isAdAllowed()) {
            return;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer2);
        adView = new AdView(this);
        // The unit id comes from the default preferences and is null when the key was never
        // stored.
        adView.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(this).getString("admob_banner_adunitid", null));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Each successful load stamps lastBannerAdShowTime before the banner is shown.
                lastBannerAdShowTime = System.currentTimeMillis();
                showBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(logTag, "banner ad failed " + error);
            }
        });
        layout.addView(adView);
        adView.loadAd(adRequest());
        bannerAdCreated = true;
    }

    @Override
    public void showInterstitialAd(Boolean isInBackground) {
        // shouldShowInterstitial gates every call; isInBackground is not used.
        if (!shouldShowInterstitial()) {
            return;
        }
        String unitId = PreferenceManager.getDefaultSharedPreferences(this).getString("admob_interstitial_adunitid", null);
        // Each call loads a fresh interstitial and shows it as soon as it arrives. A failed load
        // is only logged.
        InterstitialAd.load(this, unitId, adRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.show(MainActivity.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(logTag, "interstitial ad failed " + error);
            }
        });
    }

    private AdRequest adRequest() {
        // Both ad types share this request, with the package name as request agent and an empty
        // extras Bundle. It is rebuilt on each call.
        return new AdRequestFactory(new AdSettings() {
            @Override
            public String getRequestAgent() {
                return getPackageName();
            }

            @Override
            public Bundle getNetworkExtras() {
                return new Bundle();
            }
        }).build();
    }

    @Override
    public void showLeagueMenu(String country, String league, String key) {
        // Opens the league without standings, local team or competition type.
        showLeagueMenu(country, league, key, false, null, null);
    }

    @Override
    public void showLeagueMenu(String country, String league, String key, boolean showStandings, String localTeamId, String competitionType) {
        Bundle args = new Bundle();
        args.putString("country", country);
        args.putString("league", league);
        args.putString("key", key);
        // A null localTeamId is still put, and competitionType is not passed on.
        args.putString("localteam_id", localTeamId);
        // showstandings is present only when true, so otherwise the pager finds it missing rather
        // than false.
        if (showStandings) {
            args.putBoolean("showstandings", true);
        }
        Fragment fragment = new LeaguePagerFragment();
        show(fragment, args);
    }

    @Override
    public void showLeagueTopscorers(String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        // Only the key is given here, so country and league name are absent.
        args.putBoolean("showtopscorers", true);
        Fragment fragment = new LeaguePagerFragment();
        show(fragment, args);
    }

    @Override
    public void showLeagueOverview(String country) {
        Bundle args = new Bundle();
        args.putString("country", country);
        // The country doubles as the pager title.
        args.putString("title", country);
        Fragment fragment = new LeaguesPagerFragment();
        show(fragment, args);
    }

    @Override
    public void showAgenda(String date) {
        Bundle args = new Bundle();
        args.putString("date", date);
        Fragment fragment = new ViewPagerAgendaFragment();
        show(fragment, args);
    }

    @Override
    public void showAgenda() {
        // Without a date, the agenda gets empty arguments.
        Fragment fragment = new ViewPagerAgendaFragment();
        show(fragment, new Bundle());
    }

    @Override
    public void showForumIndex(boolean onBravoVikTab) {
        Bundle args = new Bundle();
        // onBravoVikTab is ignored, and the forum language is the app's country code.
        args.putString("lang", FootballApplication.getInstance().countryCode);
        Fragment fragment = new ForumViewPagerFragment();
        show(fragment, args);
    }

    @Override
    public void showBravoVik(boolean refreshMembers) {
        // refreshMembers is ignored, and the ranking pager always gets empty arguments.
        show(new ViewPagerRankingFragment(), new Bundle());
    }

    @Override
    public void showForum(String id, String title) {
        Bundle args = new Bundle();
        // The forum id travels under the matchid key.
        args.putString("matchid", id);
        args.putString("title", title);
        Fragment fragment = new ChatViewPagerFragment();
        show(fragment, args);
    }

    @Override
    public void showMatchInfo(String matchId) {
        // All other match fields go in as null, so the match screen starts from the id alone.
        showMatchInfo(matchId, null, null, null, null, null, null, null);
    }

    @Override
    public void showMatchInfo(String matchId, String localTeam, String visitorTeam, String localTeamId,
                              String visitorTeamId, String fullStatus, String shortStatus, String scoreTime) {
        Bundle bundle = new Bundle();
        bundle.putString("matchid", matchId);
        bundle.putString("localteam", localTeam);
        bundle.putString("visitorteam", visitorTeam);
        bundle.putString("localteamid", localTeamId);
        bundle.putString("visitorteamid", visitorTeamId);
        bundle.putString("fullstatus", fullStatus);
        bundle.putString("shortstatus", shortStatus);
        bundle.putString("scoretime", scoreTime);
        Fragment fragment = new MatchInfoFragment();
        show(fragment, bundle);
    }

    /** Puts a screen with its arguments into the fragment target, on the back stack. */
    private void show(Fragment fragment, Bundle args) {
        // Arguments are set before the transaction so the new screen can read them when it is
        // created. addToBackStack lets back return to the screen being replaced.
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }
}
