/*
 * Base fragment for a sticky-header list that switches its layout between a progress bar, the
 * list, a no-data view and a no-internet view. refreshViews caches the list and progress views,
 * resumes image loading and installs a scroll listener that pauses Glide requests while the list
 * moves. refresh is throttled by minRefreshIntervalMs; it hides the list, saves the scroll row and
 * calls refreshViews. onPause and saveScrollPosition record the first visible row for
 * restoreScrollPosition. setRetryAction makes the no-internet view a delayed tap-to-retry, and
 * onDestroy unhooks the list and drops the cached views.
 */
package app.football.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.Timer;
import java.util.TimerTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import callbacks.LoadError;
import callbacks.Refreshable;

public class BaseStickyListFragment extends Fragment implements Refreshable {

  protected String logTag = "BaseStickyListFragment";
  /**
   * Cached by refreshViews. It is null before the first refresh and again after onDestroy, so the
   * methods that use it check for null or catch the failure.
   */
  public StickyListHeadersListView listView;
  public LinearLayout progressView;
  /**
   * A value of -1 means nothing is saved, and restoreScrollPosition then leaves the list where it
   * is.
   */
  public int savedPosition = -1;
  /**
   * When true, Glide image requests pause during a finger-driven scroll. loadOnFling does the same
   * for a fling.
   */
  public boolean loadOnTouchScroll = true;
  public boolean loadOnFling = true;
  /**
   * Calls to refresh that come within this many milliseconds of the last accepted one are ignored.
   */
  public int minRefreshIntervalMs = 1000;


  /**
   * Each call installs a new scroll listener in place of any earlier one. The static
   * skipScrollListener flag in FootballApplication turns this off for every instance.
   */
  protected void setupScrollListener() {
    if (FootballApplication.skipScrollListener) {
      return;
    }

    if (listView != null) {
      // image requests pause while the list scrolls and resume when it stops
      listView.setOnScrollListener(
          new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
              // Requests resume only on IDLE, so images paused during a scroll load again once the
              // list stops.
              switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        :
                  com.bumptech.glide.Glide.with(getContext()).resumeRequests();
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        :
                  if (loadOnFling) {
                    com.bumptech.glide.Glide.with(getContext()).pauseRequests();
                  }
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                  if (loadOnTouchScroll) {
                    com.bumptech.glide.Glide.with(getContext()).pauseRequests();
                  }
                  break;
              }
            }

            @Override
            public void onScroll(
                AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
          });
    } else {
      Log.e(logTag, "cannot set scroll listener on null com.melvibex.base.view");
    }
  }

  protected boolean canShowContent() {
    getActivity();

    return true;
  }

  /**
   * Returns the no-data view with the current message set, or null before the view exists. The
   * cast requires the nodata view in the layout to be a TextView.
   */
  public View getEmptyView() {
    if (getView() == null) {
      return null;
    }

    TextView view = (TextView) getNoDataView();
    view.setText(getNoDataMessage());
    return view;
  }

  /**
   * These lookups search the inflated layout on every call and need getView() to be non-null.
   * Callers either check that first or catch the failure.
   */
  public StickyListHeadersListView getListView() {
    return (StickyListHeadersListView) getView().findViewById(R.id.list);
  }

  public View getNoDataView() {
    return getView().findViewById(R.id.nodata);
  }

  protected String getNoDataMessage() {
    return getActivity().getResources().getString(R.string.no_data);
  }

  public LinearLayout getProgressView() {
    return (LinearLayout) getView().findViewById(R.id.progressbar);
  }

  /**
   * Caches the list and progress views, resumes any paused image requests and attaches the scroll
   * listener again. It returns false, changing nothing, when the view does not exist yet.
   */
  protected boolean refreshViews() {
    if (getView() == null) {
      return false;
    }

    listView = getListView();
    progressView = getProgressView();

    com.bumptech.glide.Glide.with(getContext()).resumeRequests();

    setupScrollListener();
    return true;
  }

  public void restoreScrollPosition() {
    try {
      if (savedPosition == -1) {
        return;
      }

      // A saved 0 stays at the top, and any later row is restored one further down: a saved 4
      // selects row 5. Failures such as a null listView are ignored.
      if (savedPosition == 0) {
        listView.setSelectionFromTop(savedPosition, 0);
      } else {
        listView.setSelectionFromTop(savedPosition + 1, 0);
      }
    } catch (Exception ex) {
    }
  }

  public void showLoader() {
    // Failures, such as a call before the view exists, are only logged, and any views already
    // changed stay changed.
    try {
      getNoDataView().setVisibility(View.GONE);
      getListView().setVisibility(View.GONE);
      getProgressView().setVisibility(View.VISIBLE);
      getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
    } catch (Exception ex) {
      Log.e(logTag, "error showing loader " + ex.getMessage());
    }
  }

  public void showNoInternet() {
    try {
      getNoDataView().setVisibility(View.GONE);
      getProgressView().setVisibility(View.GONE);
      getListView().setVisibility(View.GONE);
      getView().findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
    } catch (Exception ex) {
      Log.e(logTag, "error showing no internet message " + ex.getMessage());
    }
  }

  public void saveScrollPosition() {
    // It needs the view, the progress view and the cached list. Without any of them the earlier
    // saved position is kept.
    if (getView() == null || getProgressView() == null || listView == null) {
      return;
    }

    if (listView != null) {
      try {
        savedPosition = listView.getFirstVisiblePosition();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Time of the last accepted refresh in milliseconds from System.currentTimeMillis. A value of 0
   * means none yet, which skips the throttle.
   */
  public long lastRefreshTime = 0l;

  @Override
  public void refresh() {
    if (getView() == null || listView == null) {
      return;
    }

    // Example with the default 1000 ms: after a refresh at 10000, a call at 10600 is only 600 ms
    // later and is dropped, while a call at 11000 goes through.
    if (lastRefreshTime != 0 && (System.currentTimeMillis() - lastRefreshTime) < minRefreshIntervalMs) {
      return;
    }

    if (progressView != null) {
      progressView.setVisibility(View.VISIBLE);
    }

    // The list is hidden behind the progress view and its row is saved before refreshViews caches
    // the views again.
    listView.setVisibility(View.GONE);
    saveScrollPosition();
    refreshViews();

    // The time is stamped only after the refresh steps ran, so dropped or view-less calls do not
    // move the throttle window.
    lastRefreshTime = System.currentTimeMillis();
  }

  /**
   * Set on every pause. onResume clears it again while the fragment is still attached.
   */
  public boolean wasPaused = false;

  /**
   * Turns the no-internet view into a one-shot retry button and shows it. A tap shows the loader
   * and drops the listener so further taps do nothing, then schedules error.retry() about 300 ms
   * later.
   */
  public void setRetryAction(final LoadError error) {
    try {
      if (getView() == null || getView().findViewById(R.id.nointernet) == null) {
        Log.e(logTag, "error showing no connection error -> no view found");
        return;
      }

      getView()
          .findViewById(R.id.nointernet)
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    showLoader();
                    getView().findViewById(R.id.nointernet).setOnClickListener(null);

                    // A retry still pending from an earlier tap is cancelled, so these taps leave
                    // at most one pending.
                    if (retryTimer != null) {
                      retryTimer.cancel();
                      retryTimer = null;
                    }

                    if (retryTimer == null) {
                      retryTimer = new Timer();
                      // retry shortly after the tap, back on the UI thread
                      retryTimer.schedule(
                          new TimerTask() {
                            @Override
                            public void run() {
                              // The task runs on the Timer's background thread. Cancelling its own
                              // timer ends that thread and frees the field.
                              retryTimer.cancel();
                              retryTimer = null;

                              try {
                                if (getView() == null) {
                                  return;
                                }

                                // Posting hands retry() back to the UI thread. If the view went
                                // away during the delay, the retry is dropped.
                                getView()
                                    .post(
                                        new Runnable() {
                                          @Override
                                          public void run() {
                                            error.retry();
                                          }
                                        });

                              } catch (Exception ex) {
                                // a failed retry is not reported
                              }
                            }
                          },
                          300);
                    }

                  } catch (Exception ex) {
                    Log.e(logTag, "error retying " + ex.getMessage());
                  }
                }
              });

      showNoInternet();

    } catch (Exception ex) {
      ex.printStackTrace();
      Log.e(logTag, "error showing no internet warning " + ex.getMessage());
    }
  }

  /**
   * Shared by the click handler and the task it schedules. It is null when no retry is pending.
   */
  Timer retryTimer;

  /**
   * Ends a failed load by hiding the progress bar and giving the list the no-data view as its
   * empty view. The message then shows while the adapter has no rows.
   */
  public void loadError() {
    if (getView() == null || getProgressView() == null || listView == null) {
      return;
    }

    Log.e(logTag, "load error show empty com.melvibex.base.view");

    getProgressView().setVisibility(View.GONE);
    listView.setVisibility(View.VISIBLE);
    listView.setEmptyView(getEmptyView());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout must contain the list, nodata, progressbar and nointernet ids that the lookups
    // above use.
    return inflater.inflate(R.layout.fragment_stickylistview, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Listeners and the adapter are cleared before the cached references are dropped. If listView
    // was never cached, the resulting exception is only logged.
    try {
      listView.setOnItemClickListener(null);
      listView.setOnItemLongClickListener(null);
      listView.setOnHeaderClickListener(null);
      listView.setOnScrollListener(null);
      listView.removeAllViews();
      listView.setAdapter(null);
      listView = null;
      progressView = null;

    } catch (Exception ex) {
      Log.e(logTag, "error ondestroy sticklist " + ex.getMessage());
    }
  }

  @Override
  public void onPause() {
    wasPaused = true;
    super.onPause();

    if (listView != null) {
      // Records the first visible row for restoreScrollPosition.
      savedPosition = listView.getFirstVisiblePosition();
    }
  }

  public void onPreLoad() {
    this.showLoader();
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // The scroll listener is attached again on every resume, as it is in refreshViews.
      setupScrollListener();

      if (wasPaused && !isDetached()) {
        wasPaused = false;
      }
    } catch (Exception ex) {
      Log.e(logTag, "error setting scroll listener " + ex.getMessage());
    }
  }
}
