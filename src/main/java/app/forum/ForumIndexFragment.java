/*
 * Loads the forum group index as a JSON array and lists it in a sticky-header list; tapping a row
 * opens that forum. onActivityCreated calls refreshViews, which resets the forums list and asks
 * SessionManager for the current user. The callback builds the index URL, adding credentials when
 * a user exists, and starts JsonLoader with this fragment as listener. onLoaded(JSONArray) turns
 * each entry into a MatchSchedule in forums and binds the adapter, and onItemClick reads the same
 * list by row position.
 */
package app.forum;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.fixtures.MatchSchedule;
import app.football.fragments.IndexableStickyListFragment;
import app.loader.JsonLoader;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import forum.ForumAdapter;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import callbacks.ArrayLoadListener;
import callbacks.ResponseListener;
import callbacks.ListenerHost;

import org.json.JSONArray;
import org.json.JSONObject;

import session.ChatUser;
import session.SessionManager;

public class ForumIndexFragment extends IndexableStickyListFragment implements AdapterView.OnItemClickListener, ResponseListener, ListenerHost, ArrayLoadListener {

    private String logTag3 = "ListForumFragment";

    ArrayList forums;

    @Override
    protected boolean refreshViews() {

        // Nothing is loaded when the base refresh reports that the views are not ready.
        if (!super.refreshViews()) return false;

        // A fresh list on each refresh keeps row positions in step with the adapter created in
        // onLoaded.
        forums = new ArrayList();
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAreHeadersSticky(true);
        listView.setOnItemClickListener(this);
        // Fast scrolling follows a shared preference and is on when the preference was never set.
        listView.setFastScrollEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("fastscroll_enabled", true));

        final Context con = getContext();

        final boolean isLoggedIn = SessionManager.isLoggedIn(con);
        SessionManager.loadUser(con, new SessionManager.UserCallback() {
            @Override
            public void onUser(ChatUser user) {
                // Without a user the URL carries only the country code as the lang query
                // parameter.
                if (user == null) {
                    final String logTag = logTag3;
                    final String teamId = getArguments().getString("lang");
                    final String url = FootballActivity.dataHost + "/footapi/forum/index.json?lang=" + FootballApplication.getInstance().countryCode;
                    JsonLoader jl = new JsonLoader();
                    try {
                        jl.loadArray(url, ForumIndexFragment.this, getActivity(), true);
                    } catch (Exception e) {
                        Log.e(logTag3, "error " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    final String logTag = ForumIndexFragment.this.logTag3;
                    try {
                        JsonLoader jl = new JsonLoader();
                        try {
                            String url = FootballActivity.dataHost + "/footapi/forum/index.json?lang=" + FootballApplication.getInstance().countryCode;
                            // With a user, pid, network, token and the stored mania token are
                            // appended as further query parameters, without URL encoding.
                            url = url + "&pid=" + user.pid;
                            url = url + "&nw=" + user.network ;
                            url = url + "&token=" + user.token ;
                            url = url + "&maniatoken=" + SessionManager.getManiaToken(getContext()) ;
                            jl.loadArray(url, ForumIndexFragment.this, getActivity(), true);
                        } catch (Exception e) {
                            Log.e(logTag3, "error " + e.getMessage());
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        Log.e(logTag3, "error " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returns as soon as the request is started; the list is filled later in onLoaded.
        return true;
    }

    @Override
    public void onLoaded(JSONObject jsonObject) {

    }

    @Override
    public void onLoaded(JSONArray jsonArray) {
        // The response can arrive after the view is gone, and nothing is touched then.
        if (getView() == null) {
            return;
        }
        // we parse the json
        try {
            // One try covers the whole loop: an entry missing a required key stops parsing there,
            // and the entries before it are still shown.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                MatchSchedule w = new MatchSchedule();
                // group_id, group, name, link and image are required and fill count, source,
                // author, title and link; message_count, last_message_by and last_message_at are
                // optional.
                w.count = obj.getInt("group_id");
                w.source = obj.getString("group");
                w.author = obj.getString("name");
                w.title = obj.getString("link");
                if (obj.has("message_count")) w.views = obj.getInt("message_count");
                if (obj.has("last_message_by")) w.image = obj.getString("last_message_by");
                if (obj.has("last_message_at")) w.timestamp = obj.getLong("last_message_at");

                w.summary = "#43003";
                w.link = obj.getString("image");
                forums.add(w);
            }
        } catch (Exception e) {
            Log.e(logTag3, "error processing forum index " + e.getMessage());
            e.printStackTrace();
        }

        // The adapter is bound even after a parse error or an empty array, so the progress view is
        // hidden in those cases too.
        ForumAdapter adapter = new ForumAdapter((FootballActivity) getActivity(), forums);
        listView.setAdapter(adapter);
        // Scroll position is restored after the adapter is set, so it applies to the filled list.
        restoreScrollPosition();
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here because refreshViews uses getActivity and getContext.
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stickylistview, container, false);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // Row position indexes forums directly, so the list order must match the adapter's.
            if (forums.get(position) instanceof MatchSchedule) {
                MatchSchedule w = (MatchSchedule) forums.get(position);
                if (w.title != null) {
                    // The header joins group and name, so group "A" and name "B" give "A - B"; the
                    // forum is opened by its link value.
                    String title = w.source + " - " + w.author;
                    ((FootballActivity) getActivity()).showForum(w.title, title);
                }
            }
        } catch (Exception e) {
            // Errors such as a position outside the list are logged and the click is ignored.
            Log.e(logTag3, "error on item click " + e.getMessage());
        }
    }
}
