/*
 * Shows the matches that are live now, using the base class's list and auto-refresh with the
 * "live" day filter. refreshViews configures the list and header clicks. It then loads the
 * favourite teams, and after them the favourite keys, into inherited fields. Only once both are
 * stored does it request the live feed, with this fragment as listener. forceRefresh and
 * reloadRequested choose how that request is made.
 */
package app.football.fragments;

import app.fixtures.Fixture;
import callbacks.ErrorHandler;
import callbacks.FavoritesCallback;
import app.loader.JsonLoader2;
import app.util.ApiUrls;
import app.util.MatchRegistry;
import app.util.TeamRegistry;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LiveMatchesFragment extends MatchListFragment implements AdapterView.OnItemClickListener, ErrorHandler{
   	
	String liveUrl;
	@Override
	protected String getNoDataMessage(){
		return  getActivity().getResources().getString(R.string.no_live_matches);
	}

	@Override
	protected boolean refreshViews(){
		// Set before the view check, so they hold even when the method returns early.
		logTag4 = "fragment_todaysmatches_live";
		dayFilter = "live";
		this.pendingFlag = true;
		
		if (getView() == null) {
			return false;
		}
		
		// Stamped on every attempt, including those where canShowContent fails.
		lastRefreshTime = System.currentTimeMillis();
		
		if(!canShowContent())
			return false;
	
		listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
		progressView = (LinearLayout) getView().findViewById(R.id.progressbar);

		// An existing match list is kept across refreshes.
		if (matches == null) {
			matches = new ArrayList();
		}
		
		this.startAutoRefresh();
		
		listView.setOnItemClickListener(this);

		// A header tap opens the league of the fixture at that position. Any failure is only
		// logged.
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(StickyListHeadersListView list,View header, int pos, long headerId, boolean currentlySticky) {
				try {
					if (matches.get(pos) instanceof Fixture) {
						Fixture temp = (Fixture) matches.get(pos);

						// Headers without a league name, or with sortIndex -1, do not open the
						// league menu.
						if (temp.leagueName != null && temp.sortIndex != -1) {
							((FootballActivity) getActivity()).showLeagueMenu(temp.fileGroup,temp.leagueName,temp.leagueKey);
						}
					}
				} catch (Exception ex) {
					Log.e(logTag4, ex.getMessage());
				}
			}
		});
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		listView.setFastScrollEnabled(sharedPref.getBoolean("fastscroll_enabled", true));
		
		try{
			// Without a country code the feed is requested with no lang parameter.
			liveUrl = FootballActivity.dataHost+"/footapi/fixtures/feed_livenow.json?lang="+FootballApplication.getInstance().countryCode;
		}catch (Exception ee){
			Log.e(logTag4, "error getting language pack locale "+ee.getMessage());
			liveUrl = FootballActivity.dataHost+"/footapi/fixtures/feed_livenow.json";
		}
				
		// Fills the team order list and the lookup set with the second "|" part of each saved
		// value. Both are new on every call, so removed favourites drop out. Entries that cannot
		// be split are logged and skipped.
		class TeamCallback implements FavoritesCallback{
			@Override
			public void onFavoritesLoaded(LinkedHashMap tempMap) {
				if(getView()==null)
					return;
				
				if(tempMap==null)
					tempMap = new LinkedHashMap();
				
				orderedTeamNames = new HashSet();
				teamOrderList = new ArrayList();
				
				Set set = tempMap.entrySet();
				Iterator iterator = set.iterator();
				
				while(iterator.hasNext()){  
					Map.Entry entry = (Map.Entry)iterator.next();  
					try{
						String[] separated = ((String)entry.getValue()).split("\\|");
						teamOrderList.add(separated[1]);
				    	orderedTeamNames.add(separated[1]);
				    }catch (Exception e) {
						Log.e(logTag4, "error filtering list favorites teams " + e.getMessage());
					}
				} 
				
				// Keeps every saved key in both an ordered list and a set, then starts the feed
				// request.
				class MatchKeyCallback implements FavoritesCallback {
					@Override
					public void onFavoritesLoaded(LinkedHashMap tempMap) {
						if(getView()==null)
							return;
						
						if(tempMap==null)
							tempMap = new LinkedHashMap();
						
						favoriteKeys = new HashSet();
						favoriteTeamKeyList = new ArrayList();
						
						Set set = tempMap.entrySet();
						Iterator iterator = set.iterator();
						
						while(iterator.hasNext()){  
							Map.Entry entry = (Map.Entry)iterator.next();  
							try{
								favoriteKeys.add((String)entry.getKey());
								favoriteTeamKeyList.add((String)entry.getKey());
						    }catch (Exception e) {
								Log.e(logTag4, "error filtering list favorites teams " + e.getMessage());
							}
						} 
						
						JsonLoader2 loader = new JsonLoader2();
						loader.responseCode = 1;
						// forceRefresh marks the loader stopped and loads with false and 0,
						// reloadRequested loads with false and 0, and otherwise the load uses true
						// and the connect timeout.
						if (forceRefresh) {
							loader.stopped = true;
							loader.loadJsonInternal(liveUrl, LiveMatchesFragment.this,getActivity(), false, 0);
						}else if(reloadRequested){
							loader.loadJsonInternal(liveUrl, LiveMatchesFragment.this,getActivity(), false, 0);
						} else {
							loader.loadJsonInternal(liveUrl, LiveMatchesFragment.this,getActivity(), true, ApiUrls.connectTimeoutMs);
						}
					}
				}
				
				MatchRegistry.loadFavorites(getContext(), new MatchKeyCallback());
			}
		}
		
		// Returns true without waiting for either favourites callback or the feed.
		TeamRegistry.loadFavorites(getContext(), new TeamCallback());
		
		return true;
	}

}
