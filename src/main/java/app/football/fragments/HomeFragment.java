/*
 * Builds the start screen: the app-start feed plus the saved favourite teams and leagues, shown as
 * one sectioned list. refreshViews sets up the list and requests the feed with this fragment as
 * listener. onLoaded keeps the feed, copies its feature flags into the activity preferences, and
 * starts a chain: TeamRegistry gives the teams to FavoritesCallback, MatchRegistry gives the
 * leagues to FavoritesSorter, and leagueSort fills items and attaches or notifies the adapter.
 * Long press and click share selectedPosition and the two swap flags, and each finished swap
 * rebuilds the list from the stored feed.
 */
package app.football.fragments;

import app.adapters.HomeListAdapter;
import app.fixtures.GoalEvent;
import app.fixtures.MatchEvent;
import app.fixtures.MatchListItem;
import app.fixtures.PlayerProfile;
import app.fixtures.StandingRow;
import app.fixtures.CountryItem;
import app.fixtures.SubstitutionEvent;
import app.fixtures.TextItem;
import app.fixtures.VoterDetail;
import callbacks.CompletionCallback;
import callbacks.ErrorHandler;
import callbacks.ResponseListener;
import app.loader.JsonLoader;
import app.util.ApiUrls;
import app.util.IapUtil;
import app.util.MatchRegistry;
import app.util.SessionTracker;
import app.util.TeamDbHelper;
import app.util.TeamRegistry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Start screen list built from the app-start feed and the saved favorites. A long press on a
 * league (TextItem) or team (PlayerProfile) row starts a swap. The next tap on a row of the same kind swaps the
 * two favorites, and any other tap cancels the swap.
 */
public class HomeFragment extends IndexableStickyListFragment implements
		AdapterView.OnItemClickListener, ResponseListener, ErrorHandler {

	/**
	 * Last feed passed to onLoaded, kept so a swap, a cancelled swap or a long press can rebuild
	 * the list without fetching again.
	 */
	private JSONObject startData;
	/**
	 * Adapter created by leagueSort on the first build and only notified on later builds.
	 */
	private HomeListAdapter feedSource;
	
	String logTag = "listhomefragment";
	/**
	 * Rows in display order; the click and long-press handlers index it by list position.
	 */
	ArrayList items;
    /**
     * Set in onLoaded when the device country supports news, and never cleared here, so it stays
     * on later builds.
     */
    VoterDetail newsItem;
	
	ArrayList pendingList = new ArrayList();

	/**
	 * The inner callback classes read and write the fragment's feed and adapter through these
	 * static accessors.
	 */
	static JSONObject getStartData(HomeFragment instance) {
		return instance.startData;
	}

	static void setFeedSource(HomeFragment instance,
			HomeListAdapter feedSource) {
		instance.feedSource = feedSource;
	}

	static HomeListAdapter getFeedSource(HomeFragment instance) {
		return instance.feedSource;
	}
	
	/**
	 * Position of the long-pressed row, -1 before any long press; onItemClick reads it as the
	 * first row of a swap.
	 */
	int selectedPosition = -1;
	/**
	 * Set by a long press and cleared by the next click or by onHidden.
	 */
	boolean swapTeamMode = false;
	boolean swapLeagueMode = false;
	
	@Override
	protected boolean refreshViews(){
		try{
			if(!super.refreshViews())
				return false;
			
			// The same list object is reused and emptied, not replaced.
			if (items == null) {
				items = new ArrayList();
			}else{
				items.clear();
			}
			listView.setDrawingListUnderStickyHeader(true);
			listView.setLongClickable(true);
			listView.setAreHeadersSticky(true);
			listView.setOnItemClickListener(this);
	
			String urlToLoad = FootballActivity.dataHost + "/footapi/fixtures/feed_appstart.json?lang="+FootballApplication.getInstance().countryCode;
			// Version code and locale are appended only if the package lookup succeeds; otherwise
			// the request carries only lang.
			try{
				PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				urlToLoad  += "&v="+ info.versionCode;
				urlToLoad  += "&locale="+ java.util.Locale.getDefault().toString();
			}catch (Exception e){
			}
			JsonLoader loader = new JsonLoader();
			// The fragment is passed as listener, so the response comes back through onLoaded.
			loader.loadObjectWithTtl(urlToLoad, this, getContext(),true, ApiUrls.refreshIntervalMs);
			loader.lastStatus = 1;
	
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
	
			listView.setFastScrollEnabled(sharedPref.getBoolean(
					"fastscroll_enabled", true));
			// Only league and team rows start a swap. Returning true consumes the press, so no
			// click follows; other rows return false.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView parent, View view,
						final int position, long id) {
					if(items.get(position)!=null){
						if(items.get(position) instanceof PlayerProfile || items.get(position) instanceof TextItem){
							Toast.makeText(getActivity(), getResources().getString(R.string.selectitemtoswap), Toast.LENGTH_SHORT).show();
							selectedPosition = position;
							if(items.get(position) instanceof TextItem){
								swapLeagueMode = true;
								// Rebuilds the list from the stored feed while the swap mode is
								// on.
								onLoaded(getStartData(HomeFragment.this));
							}
							else{
								swapTeamMode = true;
								onLoaded(getStartData(HomeFragment.this));
							}
							return true;
						}
					}
					return false;
				}
			});
			
			return true;
		}catch (Exception ex){
			ex.printStackTrace();
		}
			return false;
	}
	
	/**
	 * First stage of the favourites chain. It gets the saved teams, keeps them with the feed and
	 * list view, then asks MatchRegistry for the saved leagues. A null team map counts as empty.
	 */
	class FavoritesCallback implements callbacks.FavoritesCallback{
		final HomeFragment fragment;
		final JSONObject feed;
		final StickyListHeadersListView listView;
		FavoritesCallback (HomeFragment instance, JSONObject feed, StickyListHeadersListView listView){
			this.fragment = instance;
			this.feed = feed;
			this.listView = listView;
		}
		@Override
		public void onFavoritesLoaded(LinkedHashMap favorites) {
			if (favorites == null)
				favorites = new LinkedHashMap();
			
			FavoritesSorter sorter = new FavoritesSorter(this, favorites);
			MatchRegistry.loadFavorites(fragment.getContext(), sorter);
		}	
	}
	
	/**
	 * Second stage: holds the team map from the first stage and receives the saved leagues.
	 */
	class FavoritesSorter implements callbacks.FavoritesCallback{
		final LinkedHashMap favorites;
		final FavoritesCallback callback;
	
		FavoritesSorter (FavoritesCallback callback,LinkedHashMap favorites){
			this.favorites = favorites;
			this.callback = callback;
		}
		@Override
		public void onFavoritesLoaded(LinkedHashMap savedLeagues) {
			HomeFragment fragment = callback.fragment;
			// If the fragment's view is gone by the time leagues arrive, nothing is built.
			if (fragment.getView() == null)
				return;

			JSONObject feed = callback.feed;
			// Keys are fixed first, so defaults are added only when no league survives fixing. If
			// fixing fails and returns an empty map, the defaults are added too.
			savedLeagues = fragment.fixFavoriteLeagues(savedLeagues, feed.optJSONArray("newLeagueKeys"));
			JSONObject leagueList = feed.optJSONObject("leagueList");
			savedLeagues = fragment.addDefaultFavorites(savedLeagues,
					leagueList == null ? null : leagueList.optJSONArray("data"), leagueList);
	
			leagueSort(fragment, savedLeagues);
		}
		
		/**
		 * Turns each "leagueName|country" value into a league row. The key and name go to the
		 * constructor, and the country goes into description. Null values and values with fewer
		 * than two parts are skipped. For example, "Serie A|Italy" gives the name "Serie A" and
		 * the country "Italy".
		 */
		private void leagueSort(HomeFragment fragment, LinkedHashMap savedLeagues) {
			Iterator entries = savedLeagues.entrySet().iterator();
	
			List<TextItem> tempList = new ArrayList<TextItem>();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
	
				if (entry.getValue() != null) {
					String league = (String) entry.getValue();
					if (league.split("\\|").length >= 2) {
						String leagueName = league.split("\\|")[0];
						String country = league.split("\\|")[1];
	
						TextItem leagueItem = new TextItem((String) entry.getKey(), leagueName);
						leagueItem.description = country;
						leagueItem.sectionId = 3;
						tempList.add(leagueItem);
					}
				}
			}
	
			// Sorts by country, ignoring case. Collections.sort is stable, so leagues of one
			// country keep their map order.
			Collections.sort(tempList, new NameComparator());
	
			if (fragment.items == null)
				fragment.items = new ArrayList();
			// Final row order: menu and team rows, then leagues, then entertainment and country
			// rows. items was already emptied in onLoaded.
			fragment.addTopRows(favorites);
			fragment.items.addAll(tempList);
			fragment.addBottomRows(callback.feed);

			HomeListAdapter adapter = getFeedSource(fragment);
			// The adapter is created and attached once per list view; later builds just notify it.
			if (adapter == null || callback.listView.getAdapter() == null) {
				adapter = new HomeListAdapter(fragment.getActivity(), fragment.items);
				setFeedSource(fragment, adapter);
				callback.listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Hides the progress view and shows the list once rows are in place.
			fragment.progressView.setVisibility(View.GONE);
			callback.listView.setVisibility(View.VISIBLE);
		}
	
		/**
		 * Compares the country held in description, which leagueSort always fills from the split.
		 */
		private class NameComparator implements Comparator{
	
			@Override
			public int compare(Object object1, Object object2) {
				return compareByName((TextItem) object1, (TextItem) object2);
			}
		
		    public int compareByName(TextItem league1, TextItem league2) {
		        return league1.description.compareToIgnoreCase(league2.description);
		    }				
		}
	}
	
	// replaces favorite league keys of the old "name|country" form by the current keys and
	// drops favorites that are no longer listed; the saved map is left as it is
	public LinkedHashMap fixFavoriteLeagues(LinkedHashMap favorites, JSONArray leagueGroups) {
		// Works on a copy. Keys are visited from last to first. A key with "|" is compared as its
		// first two parts joined with spaces removed, so "Premier League|England" becomes
		// "PremierLeagueEngland"; other keys are compared as they are. A match removes the entry
		// and puts the feed key at the end of the map.
		if (favorites == null)
			return new LinkedHashMap();
		favorites = new LinkedHashMap(favorites);

		try {
			List<String> keys = new ArrayList<String>(favorites.keySet());
			for (int i = keys.size() - 1; i >= 0; i--) {
				String oldKey = keys.get(i);
				String oldString = null;
				if (oldKey.contains("|")) {
					oldString = oldKey.split("\\|")[0] + oldKey.split("\\|")[1];
					oldString = oldString.replace(" ", "");
				}
				boolean found = false;
				// A bad league entry is logged and skipped. A failure outside that inner try, such
				// as a null group array or a group without "leagues", makes the whole result an
				// empty map.
				for (int e = 0; e < leagueGroups.length(); e++) {
					JSONObject leagueSplitter = leagueGroups.getJSONObject(e);
					JSONArray countryLeagues = leagueSplitter
							.getJSONArray("leagues");
					for (int f = 0; f < countryLeagues.length(); f++) {
						try {
							JSONObject league = countryLeagues.getJSONObject(f);
							if (oldString != null && oldString.equals(league.getString("key"))) {
								found = true;
								favorites.remove(oldKey);
								favorites.put(league.getString("key"),
										league.getString("leagueName") + "|"
												+ leagueSplitter.getString("country"));
							} else if (oldKey.equals(league.getString("key"))) {
								found = true;
								favorites.remove(oldKey);
								favorites.put(league.getString("key"),
										league.getString("leagueName") + "|"
												+ leagueSplitter.getString("country"));
							}
						} catch (Exception ex) {
							Log.e(logTag,
									"error fixing favorite " + ex.getMessage());
						}

					}
				}
				// A key that matches no league in any group is dropped.
				if (!found)
					favorites.remove(oldKey);
			}
		} catch (Exception ex) {
			return new LinkedHashMap();
		}

		// Reverses the order of the entries. Combined with the backward re-insertion above, this
		// keeps the saved order when every key matches. For example, A,B,C becomes C,B,A after the
		// loop and A,B,C again here.
		LinkedHashMap fixed = new LinkedHashMap();
		List<String> fixedKeys = new ArrayList<String>(favorites.keySet());
		for (int i = fixedKeys.size() - 1; i >= 0; i--) {
			String key = fixedKeys.get(i);
			fixed.put(key, (String) favorites.get(key));
		}
		return fixed;
	}

	// in case no league is saved, the feed's default leagues and the first two leagues
	// of the device's country are used
	public LinkedHashMap addDefaultFavorites(LinkedHashMap favorites, JSONArray countries, JSONObject leagueList) {
		// A map that is already non-empty is returned unchanged, so defaults are only used on an
		// empty favourites list.
		if (favorites == null)
			favorites = new LinkedHashMap();

		if (favorites.size() > 0)
			return favorites;

		// The English country name with spaces turned to underscores, such as "United_States", is
		// compared with each group's "country".
		String defaultCountry = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
		if(defaultCountry!=null)
			defaultCountry = defaultCountry.replace(" ", "_");

		try {
			JSONArray defaultItems = leagueList.getJSONArray("default");
			JSONArray allItems = new JSONArray();
			
			// Default groups are copied in reverse order. A group for the device country, holding
			// at most its first two leagues (y is 0 and 1), is added after them.
			for(int i = defaultItems.length()-1;i>=0;i--){
				JSONObject item = defaultItems.getJSONObject(i);
				allItems.put(item);
			}

			for (int i = 0; i < countries.length(); i++) {
				JSONObject countryLeagues = countries.getJSONObject(i);
				String country = countryLeagues.getString("country");
				if(country.equals(defaultCountry)){
					JSONObject newItem = new JSONObject();
					allItems.put(newItem);
					JSONArray leagues = countryLeagues.getJSONArray("leagues");
					JSONArray newLeagueArray = new JSONArray();
					newItem.put("leagues", newLeagueArray);
					newItem.put("country", country);
					for (int y = 0; (y < leagues.length() && y <= 1); y++) {
						newLeagueArray.put(leagues.getJSONObject(y));
					}
				}
			}

			for (int i = 0; i < allItems.length(); i++) {
				JSONObject countryLeagues = allItems.getJSONObject(i);
				String country = countryLeagues.getString("country");
				JSONArray leagues = countryLeagues.getJSONArray("leagues");

				// Leagues are put in reverse within each group. A key that is already present
				// keeps its place and takes the later value.
				for (int y = leagues.length() - 1; y >= 0; y--) {
					JSONObject leagueData = leagues.getJSONObject(y);
					favorites.put(leagueData.getString("key"),
							leagueData.getString("leagueName") + "|"
									+ country);
				}
			}
			return favorites;
		} catch (Exception ex) {
			Log.e(logTag,
					"storing default favorites error " + ex.getMessage());
			return new LinkedHashMap();
		}
	}

	// The rows around the favourite leagues (section 3), each kind in a section of its own: the
	// remove-ads offer and the agenda (1), the favourite teams (2), the entertainment rows (19, as
	// the news row has it) and the countries of the feed's league list (4).
	void addTopRows(LinkedHashMap teams) {
		// The remove-ads row comes first, before the agenda row.
		if (showRemoveAds(PreferenceManager.getDefaultSharedPreferences(getActivity()))) {
			items.add(menuRow(2, R.string.remove_ads, "removeadsitem.png"));
		}
		items.add(menuRow(1, R.string.agenda, "agendaitem.png"));
		TeamDbHelper db = TeamDbHelper.getDefaultInstance(getActivity());
		Iterator keys = teams.keySet().iterator();
		while (keys.hasNext()) {
			// A team is saved as "id|1" for a gs id and "id|0" for an sw id.
			String[] key = ((String) keys.next()).split("\\|");
			// Only "1" teams are looked up in the team database. Others, and "1" teams the
			// database does not name, show their id as the name.
			PlayerProfile team = new PlayerProfile();
			team.url = key[0];
			team.active = key[1].equals("1");
			String name = team.active ? db.getTeamName(team.url) : null;
			team.name = name != null ? name : team.url;
			team.rank = 2;
			items.add(team);
		}
	}

	/**
	 * Entertainment rows appear only when that preference is on: news first if available, then
	 * forum (if enabled), top voters and ranking. The countries follow in feed order.
	 */
	void addBottomRows(JSONObject feed) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (sharedPref.getBoolean("enable_entertainment", false)) {
			if (newsItem != null)
				items.add(newsItem);
			if (sharedPref.getBoolean("forum_enabled", false))
				items.add(entertainmentRow(new GoalEvent(), R.string.forum, "forumitem.png"));
			items.add(entertainmentRow(new MatchListItem(), R.string.top_voters, "topvotersitem.png"));
			items.add(entertainmentRow(new SubstitutionEvent(), R.string.world_ranking_list, "rankingitem.png"));
		}
		JSONObject leagueList = feed.optJSONObject("leagueList");
		JSONArray countries = leagueList == null ? null : leagueList.optJSONArray("data");
		for (int i = 0; countries != null && i < countries.length(); i++) {
			CountryItem country = new CountryItem();
			country.countryName = countries.optJSONObject(i).optString("country");
			// The display name is a string resource looked up by the feed's country name;
			// countryName keeps the raw value for navigation.
			country.name = ((FootballActivity) getActivity()).getStringResourceByName(country.countryName);
			country.sectionId = 4;
			items.add(country);
		}
	}

	// The remove-ads offer needs purchases enabled, an unpaid app whose user has not declined it,
	// and at least the configured number of sessions and minutes of use.
	boolean showRemoveAds(SharedPreferences sharedPref) {
		// The time threshold is stored in minutes and scaled to milliseconds with a long factor,
		// so 5 gives 300000. Both thresholds default to 0, which any count meets.
		return sharedPref.getInt("IAPEnabled", 0) == 1 && !FootballApplication.iapPremium
				&& !getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("removeAdsRejectedByUser", false)
				&& SessionTracker.getSessionCount(getActivity()) >= sharedPref.getInt("showPayIconAfterSessionCount", 0)
				&& SessionTracker.getSessionLength(getActivity()) >= sharedPref.getInt("showPayIconAfterSessionTime", 0) * 60000L;
	}

	// points tells the kind: 1 opens the agenda, 2 the purchase
	StandingRow menuRow(int kind, int title, String image) {
		StandingRow row = new StandingRow();
		row.points = kind;
		row.name = getString(title);
		row.code = image;
		row.rank = 1;
		return row;
	}

	/**
	 * Unlike menuRow, code holds the title and name holds the image, the same layout newsItem
	 * uses.
	 */
	MatchEvent entertainmentRow(MatchEvent row, int title, String image) {
		row.code = getString(title);
		row.count = 19;
		row.name = image;
		return row;
	}

	@Override
	public void onLoaded(JSONObject obj) {
		// Stored before the view check, so a later rebuild can still use this feed.
		this.startData = obj;
		android.view.View view = this.getView();

		if (view == null) {
			return;
		}

		// Emptied and notified at once, so the old rows are not shown while favourites load.
		if (items != null) {
			items.clear();
			if (feedSource != null)
				feedSource.notifyDataSetChanged();
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());			
		SharedPreferences preferencess = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferencess.edit();

		if(sharedPref.getInt("enable_news", 0) == 1&& obj.has("supportedNewsSources_v2")){
			try {
				// The news row is created only if the upper-cased app country code is in the
				// feed's list.
				String countryToCheck= FootballApplication.getInstance().countryCode.toUpperCase();
				JSONArray countryCodes = obj.getJSONArray("supportedNewsSources_v2");
				for(int i  = 0;i<countryCodes.length();i++){
					if(countryCodes.getString(i).equals(countryToCheck)){
						newsItem = new VoterDetail();
						newsItem.code= ((FootballActivity)getActivity()).getStringResourceByName("news");
						newsItem.count= 19;
						newsItem.name="newsitem.png";
						break;
					}
				}			
			} catch (Exception e) {
				Log.e(logTag, "could not determine news source "+e.getMessage());
			}
		}

		// Each flag depends only on whether its key is present; the value is ignored.
		// enable_online_search is only ever set to true here, and show_match_chat is removed
		// rather than set to false.
		if(obj.has("show_match_chat_v2")){
			preferencesEditor.putBoolean("show_match_chat",true);
		}else{
			preferencesEditor.remove("show_match_chat");
		}
		
		if(obj.has("enable_online_search")){
			preferencesEditor.putBoolean("enable_online_search",true);
		}

		if(obj.has("show_sharing_in_match")){
			preferencesEditor.putBoolean("show_sharing_in_match",true);
		}else{
			preferencesEditor.putBoolean("show_sharing_in_match",false);
		}		
		
		if(obj.has("enable_sticky_leagues")){
			preferencesEditor.putBoolean("enable_sticky_leagues",true);
		}else{
			preferencesEditor.putBoolean("enable_sticky_leagues",false);
		}

		if(obj.has("use_smart_banner")){
			preferencesEditor.putBoolean("use_smart_banner",true);
		}else{
			preferencesEditor.putBoolean("use_smart_banner",false);
		}

		if(obj.has("offline_mode")){
			preferencesEditor.putBoolean("offline_mode",true);
		}else{
			preferencesEditor.putBoolean("offline_mode",false);
		}
		
		// Written synchronously before the favourites chain starts.
		preferencesEditor.commit();
		
		final StickyListHeadersListView stickyList = (StickyListHeadersListView) getView().findViewById(R.id.list);        

		FavoritesCallback callback = new FavoritesCallback(this, obj, stickyList);
		// Starts the chain that ends in leagueSort.
		TeamRegistry.loadFavorites(this.getContext(), callback);
	}	
	
	
	@Override
	public void onVisible(){
		
	}
	
	@Override
	public void onHidden() {
		// Leaving the screen cancels any pending swap.
		swapTeamMode = false;
		swapLeagueMode = false;
		super.onHidden();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_stickylistview,
				container, false);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, final int pos, long id) {
		try {
			// The long-pressed row is cast without a check. This relies on a league swap mode
			// having been set by a long press on a league row.
			if(swapLeagueMode && items.get(pos) instanceof TextItem){
				// The name field is the league key for the swap. Both modes are reset right away,
				// before the swap completes.
				String leagueKey = ((TextItem)items.get(pos)).name;
				String swapLeagueKey = ((TextItem)items.get(selectedPosition)).name;
				MatchRegistry.swapFavorites(getContext(),swapLeagueKey,leagueKey, new CompletionCallback(){
					@Override
					public void onComplete() {
						// Cleared before the rebuild. onLoaded clears it again and notifies the
						// adapter.
						items.clear();
						onLoaded(getStartData(HomeFragment.this));
					}
				});
				swapTeamMode = false;
				swapLeagueMode = false;
				return;
			}
			if(swapTeamMode && items.get(pos) instanceof PlayerProfile){
				PlayerProfile selectedPlayer = ((PlayerProfile)items.get(pos));
				// Rebuilds the saved key form "id|1" or "id|0" that addTopRows split, so
				// TeamRegistry can find both teams.
				String deviceString = selectedPlayer.url+"|"+(selectedPlayer.active?"1":"0");
				
				PlayerProfile currentPlayer = ((PlayerProfile)items.get(selectedPosition));
				String currentString = currentPlayer.url+"|"+(currentPlayer.active?"1":"0");  
				
				TeamRegistry.swapFavorite(getContext(),currentString,deviceString, new CompletionCallback(){
					@Override
					public void onComplete() {
						onLoaded(getStartData(HomeFragment.this));
					}
				});
				swapTeamMode = false;
				swapLeagueMode = false;
				return;
			}
			
			// A tap that fits neither swap mode, such as a team row during a league swap, falls to
			// the else below: it cancels the swap and rebuilds.
			if (!swapTeamMode && !swapLeagueMode) {
				try {
					if (items.get(pos) instanceof CountryItem) {
						CountryItem country = (CountryItem) items.get(pos);

						((FootballActivity) getActivity()).showLeagueOverview(country.countryName);
					} else if (items.get(pos) instanceof TextItem) {
						TextItem league = (TextItem) items.get(pos);

						if (league.enabled) {
							((FootballActivity) getActivity()).showLeagueMenu(league.description, league.text, league.name);
						}
					} else if (items.get(pos) instanceof PlayerProfile) {
						PlayerProfile team = (PlayerProfile) items.get(pos);
						if (team.active) {
							((FootballActivity) getActivity()).showTeamInfo(team.url,null); 
						} else {
							((FootballActivity) getActivity()).showTeamInfo(null,team.url);
						}
					} else if(items.get(pos)instanceof VoterDetail){
						((FootballActivity) getActivity()).showNews(FootballApplication.getInstance().countryCode.toUpperCase());
					}else if(items.get(pos)instanceof GoalEvent){
						((FootballActivity)getActivity()).showForumIndex(false);
					}else if(items.get(pos)instanceof MatchListItem){
						((FootballActivity)getActivity()).showBravoVik(false);
					}else if(items.get(pos)instanceof SubstitutionEvent){
						((FootballActivity)getActivity()).showRanking();
					}else if(items.get(pos)instanceof StandingRow && ((StandingRow)items.get(pos)).points==2){
						// The setup result is not checked before the purchase starts. If the user
						// declines, the flag is stored, which turns off the remove-ads row in
						// showRemoveAds; ad counters are reset either way.
						IapUtil.initialize(getContext(), new IapUtil.SetupCallback() {
							@Override
							public void onComplete(boolean setupFailed) {
								IapUtil.startPurchase(getActivity(), new IapUtil.PurchaseCallback() {
									@Override
									public void onPurchaseResult(boolean success, boolean userNotInterested) {
										try {
											if (userNotInterested) {
												SharedPreferences preferencess = getActivity().getPreferences(Context.MODE_PRIVATE);
												SharedPreferences.Editor preferencesEditor = preferencess.edit();
												preferencesEditor.putBoolean("removeAdsRejectedByUser", true);
												preferencesEditor.commit();
											}

											SessionTracker.resetAdCounters(getActivity());
											((FootballActivity) getActivity()).showStartMenu();
										} catch (Exception ex) {

										}
									}
								});
							}
						});
					}else if(items.get(pos)instanceof StandingRow && ((StandingRow)items.get(pos)).points==1){
						((FootballActivity)getActivity()).showAgenda();
					}else{
						// The forum, top-voters and ranking rows are MatchEvent subclasses and are
						// matched earlier. Only other MatchEvent rows reach this fallback.
						items.get(pos);
						if (items.get(pos) instanceof MatchEvent) {
							MatchEvent special = (MatchEvent) items.get(pos);
							((FootballActivity) getActivity()).showSpecialItem(special);
						}
					}
	
				} catch (Exception ex) {
					Log.e(logTag, "error " + ex.getMessage());
				}
			}else{
				swapTeamMode = false;
				swapLeagueMode = false;
				onLoaded(startData);
			}
		} catch (Exception ex) {

		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The list is built only once the view exists; reload takes the same path.
		refreshViews();
	}
	
	@Override
	public void reload(){
		refreshViews();
	}
}
