/*
 * Fetches a news feed for the language given in the fragment arguments and shows its entries in a
 * sticky-header list. refreshViews resets the item list and starts the JSON load, and the loader
 * calls onLoaded when the response arrives. onLoaded turns each entry into a VoterDetail, installs
 * a new adapter and swaps the progress view for the list. A tap on an entry opens its link in an
 * external browser or hands it to the activity, depending on a preference.
 */
package news;

import app.fixtures.MatchEvent;
import app.fixtures.VoterDetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.football.fragments.BaseStickyListFragment;

import callbacks.FragmentCallback;
import callbacks.ResponseListener;
import callbacks.Refreshable;

import app.loader.JsonLoader;

import feature.news.ui.NewsListAdapter;

public class NewsFragment extends BaseStickyListFragment implements Refreshable, AdapterView.OnItemClickListener, ResponseListener,
    callbacks.ErrorHandler {
  /**
   * Rebuilt empty on each refreshViews, so a reload does not append to earlier entries;
   * onItemClick indexes into it by row position.
   */
  private ArrayList newsItems;
  private NewsListAdapter adapter;
  FragmentCallback dataListener;

  public NewsFragment() {
  }

  @Override
  protected boolean refreshViews() {
    // Stops when the base class reports the views are not ready; returning false tells the caller
    // that no load started.
    if (super.refreshViews() == false) return false;
    newsItems = new ArrayList();
    listView.setDrawingListUnderStickyHeader(true);
    listView.setAreHeadersSticky(true);
    listView.setOnItemClickListener(this);
    // Fast scroll follows the fastscroll_enabled preference and is on when the preference is
    // unset.
    listView.setFastScrollEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fastscroll_enabled", true));
    String lang = this.getArguments().getString("lang");
    String newsServerUrl = FootballActivity.dataHost+"/footapi/news/"+lang+".json";
    JsonLoader j = new JsonLoader();
    // The load is asynchronous, and its result comes back through this fragment as the listener.
    j.loadObject(newsServerUrl, this, getActivity(), true);
    return true;
  }

  @Override
  public void onLoaded(JSONObject serverData) {
    if (serverData == null || serverData.length() == 0) {
      loadError();
      return;
    }
    // If the fragment's view is gone by the time the response arrives, nothing is bound.
    if (this.getView() == null) return;
    if (this.dataListener != null) {
      // The raw response goes to the listener before parsing, so the listener gets it even if
      // parsing later fails.
      this.dataListener.onItemReady(serverData);
    }
    try {
      JSONArray items = serverData.getJSONArray("items");
      for (int i=0;i<items.length();i++) {
        JSONObject newsItem = items.getJSONObject(i);
        VoterDetail detail = new VoterDetail();
        detail.viewType = 1;
        // The feed-level title and source are copied onto every entry; the entry link is kept in
        // the language field and the formatted time in socialUsername.
        detail.country = serverData.getString("title");
        detail.imageUrl = newsItem.getString("image");
        detail.title = newsItem.getString("title");
        detail.language = newsItem.getString("link");
        detail.socialImage = serverData.getString("source");
        // ts holds seconds as a string and is scaled to milliseconds, so "90" becomes 90000.
        long time = Long.parseLong(newsItem.getString("ts"))*1000;
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        // Add the timezone offset to the timeinmillis
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis())); 
        // The formatter uses the default time zone, so the time is shown in local time.
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yy HH:mm");
        detail.socialUsername = dt.format(new Date(time)); 
        newsItems.add(detail);
      }
      adapter = new NewsListAdapter(getActivity(), newsItems);
      listView.setAdapter(adapter);
      this.restoreScrollPosition();
      this.progressView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    } catch (JSONException e1) {
      // A missing key in any entry drops the whole list and shows the error state, even for
      // entries already parsed.
      loadError();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Each time the activity is created a fresh load starts.
    this.refreshViews();
  }

  @Override
  public void reload () {
    this.refreshViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stickylistview, container, false);
  }

  @Override
  public void onItemClick (AdapterView parent, View v, int position, long id) {
    // Any other exception thrown during the click, such as a failed cast, ends it with no effect.
    try {
      FootballActivity tmpActivity = (FootballActivity) getActivity();
      // openNewsLinkInBrowser defaults to true, so links open externally unless that setting is
      // off.
      boolean externalLink = PreferenceManager.getDefaultSharedPreferences(tmpActivity).getBoolean("openNewsLinkInBrowser", true);
      if (externalLink) {
        try {
          String url = ((VoterDetail)newsItems.get(position)).language;
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(i);
        } catch (ActivityNotFoundException e) {
          // Shown when no installed app handles a view intent for the link.
          Toast.makeText(tmpActivity, "No application can handle this request. Please install a webbrowser",  Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      } else {
        if (newsItems.get(position) instanceof VoterDetail) {
          String url = ((VoterDetail)newsItems.get(position)).language;
          // The link reaches the activity in the event's type field.
          MatchEvent e = new MatchEvent();
          e.type = url;   
          tmpActivity.showSpecialItem(e);
        }
      }
    } catch (Exception e) {
    }
  }
}
