/*
 * Base list fragment that switches its layout between a progress bar, the list, a no-data view and
 * a no-internet view, and makes the no-internet view a tap-to-retry button. showLoader and
 * showNoInternet toggle visibility by view id. setRetryAction attaches the retry handler and then
 * shows the no-internet state. onPause records the first visible row in savedPosition, which
 * restoreScrollPosition applies later. The click handler and the delayed task it schedules share
 * the retryTimer field.
 */
package app.football.fragments;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.ListFragment;

import melvibex.soccer_gen.R;

import java.util.Timer;
import java.util.TimerTask;

import callbacks.LoadError;

public class BaseListFragment extends ListFragment {

  /**
   * Row to restore. It is 0 until the first pause, so a restore before any pause goes to the top.
   * A value of -1 makes restoreScrollPosition do nothing.
   */
  protected int savedPosition = 0;
  private String logTag = "baselistfragment";

  protected boolean isRefreshEnabled() {
    return true;
  }

  public void restoreScrollPosition() {
    try {
      if (savedPosition == -1) {
        return;
      }

      if (savedPosition == 0) {
        getListView().setSelectionFromTop(savedPosition, 0);
      } else {
        getListView().setSelectionFromTop(savedPosition + 1, 0);
      }
    } catch (Exception ex) {
    }
  }

  public void showLoader() {
    // Each lookup needs the fragment's view. Before that view exists the lookup fails and the
    // error is only logged, and any views already changed stay changed.
    try {
      getView().findViewById(R.id.nodata).setVisibility(View.GONE);
      getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
      getView().findViewById(android.R.id.list).setVisibility(View.GONE);
      getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
    } catch (Exception ex) {
      Log.e(logTag, "error showing loader " + ex.getMessage());
    }
  }

  public void showNoInternet() {
    try {
      getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
      getView().findViewById(android.R.id.list).setVisibility(View.GONE);
      getView().findViewById(R.id.nointernet).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.nodata).setVisibility(View.GONE);
    } catch (Exception ex) {
      Log.e(logTag, "error showing no internet message " + ex.getMessage());
    }
  }

  /**
   * The pending delayed retry, or null. The click handler replaces it and the task clears it when
   * it fires.
   */
  Timer retryTimer;

  /**
   * Makes the no-internet view a one-shot retry button. A tap shows the loader and removes the
   * listener, so further taps do nothing until this is called again. error.retry() is then called
   * about 300 ms later.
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
                              // This runs on the Timer's own thread. Cancelling the timer ends
                              // that thread and frees the field for the next retry.
                              retryTimer.cancel();
                              retryTimer = null;

                              try {
                                // If the fragment lost its view during the delay, the retry is
                                // dropped. Otherwise it is posted so retry() runs on the UI
                                // thread.
                                if (getView() == null) {
                                  return;
                                }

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

  public void loadError() {}

  @Override
  public void onPause() {
    super.onPause();
    if (getListView() != null) {
      // Saved on every pause so restoreScrollPosition can return to this row later.
      this.savedPosition = getListView().getFirstVisiblePosition();
    }
  }

  public void onPreLoad() {
    this.showLoader();
  }
}
