package com.melvibex.combined.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import ads.request.AdRequestFactory;

import app.config.ConfigLoader;
import app.fixtures.MatchEvent;
import app.webview.WebViewFragment;
import app.webview.WebViewFragment2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;
import com.melvibex.football.base.application.SettingsActivity;

import config.AdSettings;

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
    public void showStartMenu() {
        if (isExperimentalMode()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, new WebViewFragment()).commit();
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
        args.putString("url", item.type);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmenttarget, fragment).addToBackStack(null).commit();
    }

    @Override
    public void createBannerAd() {
        if (bannerAdCreated || !isAdAllowed()) {
            return;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.adViewContainer2);
        adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                lastBannerAdShowTime = System.currentTimeMillis();
                showBannerAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.e(logTag, "banner ad failed " + error);
            }
        });
        layout.addView(adView);
        adView.loadAd(new AdRequestFactory(new AdSettings() {
            @Override
            public String getRequestAgent() {
                return getPackageName();
            }

            @Override
            public Bundle getNetworkExtras() {
                return new Bundle();
            }
        }).build());
        bannerAdCreated = true;
    }
}
