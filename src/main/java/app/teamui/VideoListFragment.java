/*
 * Lists videos for the team as one tab of the team pager. The pager pushes the team JSON into
 * onDataLoaded, which stores it but starts loadVideos only after the tab has been made visible;
 * onVisible sets loadRequested and starts the load itself when nothing is listed yet. loadVideos
 * requests JSON through JsonLoader, turns each item carrying id.videoId into an Option holding
 * title, thumbnail URL and video key, appends it to the shared videos list, and creates or
 * refreshes the adapter. Tapping a row asks FootballActivity to show that video by its key.
 */
package app.teamui;

import app.adapters.YoutubeVideoAdapter;
import callbacks.DataAware;
import app.fixtures.Option;
import app.football.fragments.BaseStickyListFragment;
import callbacks.DataReceiver;
import callbacks.LoadError;
import callbacks.ResponseListener;
import app.loader.JsonLoader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class VideoListFragment extends BaseStickyListFragment implements DataAware, AdapterView.OnItemClickListener, DataReceiver {
    private String logTag10 = "ListPlayerVideosFragment";
    private JSONObject data;
    /**
     * True between onVisible and onHidden; onDataLoaded loads immediately only while it is set.
     */
    boolean loadRequested = false;
    /**
     * Holds the Option rows the adapter shows; it is cleared and refilled rather than replaced, so
     * the adapter keeps seeing the current contents.
     */
    ArrayList videos;
    YoutubeVideoAdapter adapter;
    LayoutInflater inflater;
    /**
     * Set in onPause and consumed by the next onDataLoaded, which then keeps rows already shown.
     */
    private boolean paused = false;

    private void loadVideos(JSONObject data){
        try {
            if (this.getView() == null){
                return;
            }

            // Null data or a missing teamname throws here and ends in showError.
            String team = data.getString("teamname");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            String enc = URLEncoder.encode( team + " " +sharedPref.getString("video_search_query_append_team",""), "UTF-8");
            JsonLoader loader = new JsonLoader();
            // Retry actions are forwarded to the fragment; the pre-load and error callbacks do
            // nothing.
            ResponseListener listener = new ResponseListener(){
                @Override
                public void setRetryAction(LoadError error){
                    VideoListFragment.this.setRetryAction(error);
                }

                @Override
                public void onPreLoad(){}
                @Override
                public void loadError(){}

                @Override
                public void onLoaded(JSONObject data) {
                    try {
                        if (getView() == null){
                            return;
                        }
                        JSONArray items = data.getJSONArray("items");
                        // An empty result shows the no-data message and leaves the list unchanged.
                        if (items.length() == 0) {
                            showError();
                            return;
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Items without an id, or whose id holds no videoId, are skipped
                            // without stopping the loop.
                            if (!item.has("id")) {
                                continue;
                            }

                            JSONObject id = item.getJSONObject("id");
                            if (!id.has("videoId")) {
                                continue;
                            }

                            String videoId = id.getString("videoId");
                            JSONObject snippet = item.getJSONObject("snippet");

                            if (snippet != null) {
                                Option option = new Option();
                                option.title = snippet.getString("title");
                                JSONObject thumb = snippet.getJSONObject("thumbnails");
                                JSONObject def = thumb.getJSONObject("default");
                                // subtitle carries the default thumbnail URL and key the videoId
                                // that onItemClick later passes on.
                                option.subtitle = def.getString("url");
                                option.key = videoId;
                                videos.add(option);
                            }
                        }

                        // if this adapter is null then the listview is not yet initialized
                        if (listView.getAdapter() == null) {
                            // The first successful load creates the adapter; later loads only
                            // notify it, since it wraps the same videos list.
                            adapter = new YoutubeVideoAdapter(((FootballActivity) getActivity()), videos);

                            listView.setAdapter(adapter);
                            restoreScrollPosition();
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }

                        getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // in case of videocount 0, still set the list visible and show the nodata control
                        if (videos.size() != 0) {
                            restoreScrollPosition();
                            return;
                        }

                        // Reached only when every item was skipped: the no-data text becomes the
                        // list's empty view.
                        try {
                            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                            TextView noDataTextView = (TextView) getView().findViewById(R.id.nodata);
                            noDataTextView.setText(getNoDataMessage());
                            listView.setVisibility(View.VISIBLE);
                            listView.setEmptyView(noDataTextView);
                        }
                        catch (Exception e){
                            // ignore
                        }
                    } catch (Exception e) {
                        // A malformed response, e.g. a missing "items" array or snippet field,
                        // ends in the no-data message.
                        showError();
                    }
                }
            };
            // the encoded query and the sort order are still read, but the loader no longer uses them
            String videoorder = sharedPref.getString("video_search_queryorder_team", "viewCount");
            loader.loadObject("not used anymore", listener, getActivity(), true);
        }
        catch (Exception e){
            showError();
        }
    }

    @Override
    protected boolean refreshViews(){
        if (super.refreshViews() == false){
            return false;
        }
        return true;
    }

    /**
     * Shows the no-data text as the list's empty view and hides the progress bar; exceptions, e.g.
     * once the view is gone, are ignored.
     */
    public void showError(){
        try {
            Log.e(logTag10, "load error video #2");
            TextView noDataTextView = (TextView) getView().findViewById(R.id.nodata);
            noDataTextView.setText(this.getNoDataMessage());
            listView.setEmptyView(noDataTextView);
            listView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        }
        catch (Exception e){
            // ignore
        }
    }

    @Override
    public void onDataLoaded(JSONObject data) {
        if (this.getView() == null){
            return;
        }

        // After a pause, a list that already has rows is simply revealed and kept instead of being
        // reloaded; the flag is reset only on this path.
        if (this.paused && this.listView.getAdapter() != null && this.listView.getAdapter().getCount() > 0){
            if (this.listView != null){
                this.getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            }
            this.paused = false;
            return;
        }

        if (this.videos == null){
            this.videos = new ArrayList();
        }
        // Existing rows are cleared and the adapter notified before reloading, so stale videos are
        // not appended to.
        if (this.adapter != null){
            this.videos.clear();
            this.adapter.notifyDataSetChanged();
        }

        try {
            // The stored copy is kept for onVisible. loadVideos still receives the argument, so a
            // null here ends in showError.
            if (data != null){
                this.data = data;
            }
            // Hidden tabs only store the data; onVisible starts their load.
            if (loadRequested){
                loadVideos(data);
            }
        }
        catch (Exception e){
            showError();
        }
    }

    @Override
    public void onVisible() {
        loadRequested = true;

        // A tab that already lists videos is not reloaded each time it becomes visible.
        if (videos != null && videos.size() > 0){
            return; // allready exists
        }
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);
        // Uses the stored copy; if no data has arrived yet it is null and the load ends in
        // showError.
        loadVideos(this.data);
    }

    @Override
    public void onHidden() {
        loadRequested = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
        // The list view is looked up only after refreshViews has run on the created view.
        this.listView = (StickyListHeadersListView) getView().findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_stickylistview, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            FootballActivity activity = (FootballActivity) getActivity();
            // The position indexes videos directly; only Option entries open a video, and failures
            // such as a null list or an out-of-range index are ignored.
            if (this.videos.get(position) instanceof Option){
                Option op = (Option) videos.get(position);
                activity.showVideo(op.key);
            }
        }
        catch (Exception e){
            // ignore
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the next onDataLoaded keep the rows already shown instead of clearing and reloading
        // them.
        this.paused = true;
    }
}
