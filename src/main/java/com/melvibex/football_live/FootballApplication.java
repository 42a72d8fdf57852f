/*
 * Application subclass that stores itself as a static singleton, records the default locale's
 * country code in lowercase, and offers dp/px conversions and a check, through the package
 * manager, for whether a package is installed.
 */
package com.melvibex.football_live;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.melvibex.apps.ApplicationController;

import java.util.Locale;

import util.f_2;

public class FootballApplication extends ApplicationController {

	private static FootballApplication sInstance;	    

	public String languagePackLocale;	
	public f_2 countrymap = new f_2();

	@Override
    public void onCreate() {
        // Created but never executed
        AsyncTask<Void, Void, Void> liveUpdater = new AsyncTask<Void, Void, Void>(){
        	@Override
        	protected Void doInBackground(Void... arg0) { 
        		return null;
			} 
        };
        // Assigned before super.onCreate, so getInstance already returns this object while the
        // parent's onCreate runs.
        sInstance = this;
        super.onCreate();
        try {
        	// Locale en_US gives "us"; any exception falls back to "en".
        	languagePackLocale = Locale.getDefault().getCountry().toLowerCase();
        } catch (Exception e) { languagePackLocale = "en"; }
    }
	
	public static synchronized FootballApplication getInstance() {
        return sInstance;
    }
	
	/**
	 * Example: 16dp at a system density of 2.0 gives 32px.
	 */
	public static float convertDpToPx(float dp) { return dp * Resources.getSystem().getDisplayMetrics().density; }
	public static float convertPxToDp(float px) { return px / Resources.getSystem().getDisplayMetrics().density; }

	public boolean appInstalledOrNot(String uri) {
		try {
			boolean app_installed = false;
			PackageManager pm = this.getPackageManager();
			try {
				// A NameNotFoundException means false, and any other exception also returns false.
				pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				app_installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				app_installed = false;
			}
			return app_installed;
		} catch (Exception e) { return false; }
	}

}
