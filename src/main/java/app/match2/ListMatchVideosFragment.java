/*
 * Shows a list of videos for one match in a sticky-header list. onMatchLoaded stores the match and
 * clears earlier results. A load starts only while the fragment is visible, either from
 * onMatchLoaded or later from onVisible. loadVideos gives a ResponseListener to JsonLoader, and
 * its onLoaded turns each response item into an Option and appends it to the shared videos list
 * behind a YoutubeVideoAdapter. Exceptions, empty results and load errors all end in the no-data
 * view with the progress bar hidden. wasPaused2 lets a return from pause keep a list that already
 * has rows instead of reloading it.
 */
package app.match2;

import app.fixtures.MatchInfo;
import app.fixtures.Option;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import melvibex.soccer_gen.R;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapters.YoutubeVideoAdapter;
import app.football.fragments.BaseStickyListFragment;
import app.loader.JsonLoader;
import com.melvibex.football.base.application.FootballActivity;

import callbacks.MatchFragmentListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import callbacks.DataReceiver;
import callbacks.LoadError;
import callbacks.ResponseListener;

public class ListMatchVideosFragment extends BaseStickyListFragment implements MatchFragmentListener, AdapterView.OnItemClickListener, DataReceiver {
   private String TAG = "ListMatchVideosFragment";
   /**
    * Raw list of Option items that videoAdapter wraps by reference, so appending here and calling
    * notifyDataSetChanged updates the rows. It is created in onMatchLoaded and is null before
    * that.
    */
   ArrayList videos;
   LayoutInflater inflater;
   MatchInfo match;
   /**
    * Set by onVisible and cleared by onHidden; onMatchLoaded starts a load only while it is true.
    */
   boolean visibleToUser = false;
   YoutubeVideoAdapter videoAdapter;

   /**
    * Set in onPause and cleared by the next onMatchLoaded that finds the list already filled.
    */
   private boolean wasPaused2 = false;

   /**
    * Reads the stored this.match rather than its argument, and returns at once if the view is
    * gone. The whole body sits in a try, so any exception while setting up the load shows the
    * no-data view.
    */
   private void loadVideos(MatchInfo matchInfo) {
      try {
         if(this.getView() == null) {
            return;
         }

         StringBuilder queryBuilder = new StringBuilder();
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
         MatchInfo current = this.match;
         String homeName = current.homeTeam;
         String awayName = current.awayTeam;
         // homeTeamOrg and awayTeamOrg replace the plain team names whenever they are non-null.
         if(current.homeTeamOrg != null) {
            homeName = current.homeTeamOrg;
         }

         if(current.awayTeamOrg != null) {
            awayName = current.awayTeamOrg;
         }

         // Joins home name, away name, aggregate score, the year of the match date and the
         // "video_search_query_append_match" preference with single spaces; an unset preference
         // adds an empty string after the last space.
         String query = queryBuilder.append(homeName).append(" ").append(awayName).append(" ").append(current.aggregateScore).append(" ").append(current.getYear(current.date)).append(" ").append(preferences.getString("video_search_query_append_match", "")).toString();
         URLEncoder.encode(query, "UTF-8");
         JsonLoader loader = new JsonLoader();
         ResponseListener responseListener = new ResponseListener() {

            @Override
            public void setRetryAction(LoadError error) {
               ListMatchVideosFragment.this.setRetryAction(error);
            }

            @Override
            public void onPreLoad() {
            }

            @Override
            public void onLoaded(JSONObject response) {
               Log.i(ListMatchVideosFragment.this.TAG, "LoadComplete videoitems ");

               noVideos: {
                  try {
                     // The response can arrive after the fragment has lost its view, and touching
                     // the list then would fail.
                     if(ListMatchVideosFragment.this.getView() == null) {
                        return;
                     }

                     JSONArray items = response.getJSONArray("items");
                     if(items.length() == 0) {
                        ListMatchVideosFragment.this.showNoData();
                        return;
                     }

                     // Only items that carry id.videoId are kept, and the others are skipped
                     // silently. A missing snippet or thumbnail makes getJSONObject throw, and the
                     // catch then shows the no-data view.
                     for(int i = 0; i < items.length(); ++i) {
                        JSONObject item = items.getJSONObject(i);
                        if(item.has("id")) {
                           JSONObject idObject = item.getJSONObject("id");
                           if(idObject.has("videoId")) {
                              String videoId = idObject.getString("videoId");
                              JSONObject snippet = item.getJSONObject("snippet");
                              if(snippet != null) {
                                 // title holds the video title, subtitle the default thumbnail URL
                                 // and key the video id.
                                 Option video = new Option();
                                 video.title = snippet.getString("title");
                                 video.subtitle = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                                 video.key = videoId;
                                 ListMatchVideosFragment.this.videos.add(video);
                              }
                           }
                        }
                     }

                     // The adapter is built once, on the first result. Later loads reuse it and
                     // only notify it, because it wraps the same videos list.
                     if(ListMatchVideosFragment.this.listView.getAdapter() == null) {
                        String tag = ListMatchVideosFragment.this.TAG;
                        ListMatchVideosFragment.this.videoAdapter = new YoutubeVideoAdapter((FootballActivity)ListMatchVideosFragment.this.getActivity(), ListMatchVideosFragment.this.videos);
                        ListMatchVideosFragment.this.listView.setAdapter(ListMatchVideosFragment.this.videoAdapter);
                        ListMatchVideosFragment.this.restoreScrollPosition();
                     } else {
                        String tag = ListMatchVideosFragment.this.TAG;
                        ListMatchVideosFragment.this.videoAdapter.notifyDataSetChanged();
                     }

                     // 8 is View.GONE and 0 is View.VISIBLE.
                     ListMatchVideosFragment.this.getView().findViewById(R.id.progressbar).setVisibility(8);
                     ListMatchVideosFragment.this.listView.setVisibility(0);
                     // When every item was skipped, control leaves the labelled block and the code
                     // after it shows the no-data message. For example, three items without a
                     // videoId leave videos empty and end there.
                     if(ListMatchVideosFragment.this.videos.size() == 0) {
                        break noVideos;
                     }

                     ListMatchVideosFragment.this.restoreScrollPosition();
                     return;
                  } catch (Exception e) {
                     ListMatchVideosFragment.this.showNoData();
                     return;
                  }
               }

               // Reached only through break noVideos. It hides the progress bar and makes the
               // no-data text the list's empty view, and any exception here is ignored.
               try {
                  ListMatchVideosFragment.this.getView().findViewById(R.id.progressbar).setVisibility(8);
                  TextView noDataView = (TextView)ListMatchVideosFragment.this.getView().findViewById(R.id.nodata);
                  noDataView.setText(ListMatchVideosFragment.this.getNoDataMessage());
                  ListMatchVideosFragment.this.listView.setVisibility(0);
                  ListMatchVideosFragment.this.listView.setEmptyView(noDataView);
               } catch (Exception e) {
               }
            }

            @Override
            public void loadError() {
               // A failed request ends in the same no-data state as an empty result.
               ListMatchVideosFragment.this.showNoData();
            }
         };
         preferences.getString("video_search_queryorder_match", "rating");
         loader.loadObject("not used anymore", responseListener, this.getActivity(), true);
      } catch (Exception e) {
         this.showNoData();
      }
   }

   @Override
   protected boolean refreshViews() {
      if(!super.refreshViews()) {
         return false;
      }

      return true;
   }

   /**
    * Any exception is swallowed, so a call after the view is gone, when getView returns null, does
    * not throw.
    */
   public void showNoData() {
      try {
         TextView noDataView = (TextView)this.getView().findViewById(R.id.nodata);
         noDataView.setText(this.getNoDataMessage());
         this.listView.setEmptyView(noDataView);
         this.listView.setVisibility(0);
         this.getView().findViewById(R.id.progressbar).setVisibility(8);
      } catch (Exception e) {
      }
   }


   @Override
   public void onVisible() {
      this.visibleToUser = true;
      // A list that already holds videos is not reloaded when the fragment becomes visible again.
      if(this.videos != null && this.videos.size() > 0) {
         return;
      }

      this.listView.setDrawingListUnderStickyHeader(true);
      this.listView.setAreHeadersSticky(true);
      this.listView.setOnItemClickListener(this);
      // Without a match nothing loads here; onMatchLoaded starts the load once the match arrives
      // while the fragment is visible.
      if(this.match != null) {
         this.loadVideos(this.match);
      }
   }

   @Override
   public void onMatchLoaded(MatchInfo match) {
      if(getView() == null) {
         return;
      }
      // After a pause, a list that still shows rows is kept and the flag is reset, so only the
      // first onMatchLoaded after a pause is skipped.
      if(this.wasPaused2 && this.listView.getAdapter() != null && this.listView.getAdapter().getCount() > 0) {
         this.wasPaused2 = false;
         return;
      }
      if(this.videos == null) {
         this.videos = new ArrayList();
      }
      // Clears old results first, because onLoaded appends to the same list.
      if(videoAdapter != null) {
         this.videos.clear();
         this.videoAdapter.notifyDataSetChanged();
      }
      try {
         // A null match keeps the earlier one, and loadVideos reads this.match, so the earlier
         // match is loaded again.
         if(match != null) {
            this.match = match;
         }
         // A hidden fragment does not load. onVisible starts the load later.
         if(this.visibleToUser) {
            this.loadVideos(match);
         }
      } catch(Exception e) {
         this.showNoData();
      }
   }

   @Override
   public void onHidden() {
      this.visibleToUser = false;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The list view exists only after onCreateView has inflated the layout, so it is looked up
      // here.
      this.listView = (StickyListHeadersListView)this.getView().findViewById(R.id.list);
      this.listView.setOnItemClickListener(this);
      this.refreshViews();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.inflater = inflater;
      // The inflated layout must hold the list, progressbar and nodata views that the other
      // methods look up.
      return inflater.inflate(R.layout.fragment_stickylistview, container, false);
   }

   @Override
   public void onItemClick(AdapterView parent, View view, int position, long id) {
   }

   @Override
   public void onPause() {
      super.onPause();
      // Read by onMatchLoaded to skip one reload after the fragment resumes.
      this.wasPaused2 = true;
   }
}
