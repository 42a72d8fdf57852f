/*
 * Hosts a ViewPager with a TabLayout whose pages come from a lazily created BaseViewPagerAdapter,
 * and tells child pages that implement DataReceiver when they become visible or hidden.
 * onViewCreated wires the adapter, tabs and a page-change listener; onResume attaches that
 * listener and marks the current page visible, and onPause detaches it and marks that page hidden.
 * selectedIndex remembers the page last reported visible, is refreshed from the pager in
 * onDestroyView, and is reapplied to the pager by setTabTitles. setRetryAction and loadError
 * replace the pager area with a no-internet or no-data view, and a click on the no-internet view
 * runs the given retry after a 300 ms delay.
 */
package app.football.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvibex.football.base.application.FootballApplication;

import app.adapters.BaseViewPagerAdapter;
import melvibex.soccer_gen.R;

import java.util.Timer;
import java.util.TimerTask;

import callbacks.DataReceiver;
import callbacks.FragmentCallback;
import callbacks.LoadError;

@SuppressLint({"ValidFragment", "NewApi"})
public class BaseViewPagerFragment extends BaseFragment implements FragmentCallback {

    // Created on first use by getPagerAdapter and cleared in onDestroyView, so each new view gets
    // a fresh adapter.
    protected BaseViewPagerAdapter adapter;

    protected TabLayout tabLayout;

    // Built in onViewCreated, added to the pager in onResume and removed in onPause.
    private ViewPager.OnPageChangeListener pageChangeListener;

    // Overwritten by every getPager call; the code reads the pager through getPager, not through
    // this field.
    private ViewPager pager;

    private String tag = "BaseViewPagerFragment";

    // When false, onResume returns before attaching the page listener or calling onVisible.
    public boolean resumeEnabled = true;

    protected String titleText = null;

    // Set only after onPageChanged has run, so during onPageChanged it still holds the previous
    // position.
    protected int currentPosition = 0;

    // -1 means no page has been reported visible yet; in that case onPageChanged skips the
    // onHidden call.
    public int selectedIndex = -1;

    // Holds the pending delayed retry; it is replaced on every click of the no-internet view.
    Timer retryTimer;

    // Returns null while the fragment has no view.
    public View getProgressBar() {
        if (this.getView() == null) return null;
        return this.getView().findViewById(R.id.progressbar);
    }

    // Subclasses change the set of pages by overriding createPagerAdapter; this getter calls it
    // only while adapter is null.
    public BaseViewPagerAdapter getPagerAdapter() {
        if (this.adapter == null) {
            this.adapter = this.createPagerAdapter();
        }

        return this.adapter;
    }

    // Falls back to 0 when there is no view, pager or adapter, or when the lookup throws, so
    // callers always get an index they can pass to getFragment.
    protected int getSelectedIndex() {
        try {
            if (this.getPager() != null && this.getPager().getAdapter() != null) {
                return this.getPager().getCurrentItem();
            }
        } catch (Exception ex) {
            Log.e(tag, "error getting selected index " + ex.getMessage());
        }

        return 0;
    }

    public View getTitleContainer() {
        if (this.getView() == null) return null;
        return this.getView().findViewById(R.id.titleContainer);
    }

    // Looks the pager up again on each call; null while there is no view.
    public ViewPager getPager() {
        if (this.getView() == null) return null;
        return this.pager = (ViewPager) this.getView().findViewById(R.id.pager);
    }

    // Reverses the layout set by setRetryAction: drops the click handler, hides the warning and
    // shows tabs and title. Any exception, such as having no view or no tabLayout yet, is logged.
    public void hideNoInternet() {
        try {
            this.getView().findViewById(R.id.nointernet).setOnClickListener(null);
            this.getView().findViewById(R.id.nointernet).setVisibility(View.GONE);

            this.tabLayout.setVisibility(View.VISIBLE);
            this.getView().findViewById(R.id.titleContainer).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(this.tag, "error hiding no internet warning " + ex.getMessage());
        }
    }

    // Override point for subclasses that need their own adapter; it is built with the child
    // fragment manager, so pages belong to this fragment.
    public BaseViewPagerAdapter createPagerAdapter() {
        return new BaseViewPagerAdapter(this.getChildFragmentManager());
    }

    // Empty hook for subclasses.
    public void setupMenu(Menu menu) {

    }

    // Marks the new page visible first and then the previous one hidden. Example: moving from page
    // 0 to page 2 calls onVisible on page 2, then onHidden on page 0, then sets selectedIndex to
    // 2.
    public void onPageChanged(int pos) {
        try {
            Fragment f = this.getPagerAdapter().getFragment(pos);
            if (f != null && f instanceof DataReceiver) {
                DataReceiver dm = (DataReceiver) f;
                dm.onVisible();
            }

            if (this.selectedIndex != -1) {
                Fragment f2 = this.getPagerAdapter().getFragment(this.selectedIndex);
                if (f2 != null && f2 instanceof DataReceiver) {
                    DataReceiver dm = (DataReceiver) f2;
                    dm.onHidden();
                }
            }

            this.selectedIndex = pos;
        } catch (Exception ex) {
            Log.e(tag, "error page changed " + ex.getMessage());
        }
    }

    // Empty hook that onViewCreated calls only when there is saved state.
    public void onRestoreState(Bundle bundle) {
    }

    // Does nothing until the pager exists and has an adapter.
    protected void setSelectedIndex(int pos) {
        if (this.getPager() != null && this.getPager().getAdapter() != null) {
            try {
                Log.d(tag, "set selected index " + pos);
                this.getPager().setCurrentItem(pos);
            } catch (Exception ex) {
                Log.e(tag, "error setting selected index " + ex.getMessage());
            }
        }
    }

    // Replaces the tab titles, refreshes the pages, then moves the pager back to selectedIndex.
    public void setTabTitles(String[] tabTitles) {
        Log.d(tag, "set tab strings " + tabTitles.length);
        this.adapter.setTitles(tabTitles);
        this.adapter.notifyDataSetChanged();
        this.setSelectedIndex(this.selectedIndex);
    }

    // Shows a clickable no-internet view and hides the tabs, title, no-data text and progress bar;
    // any exception is logged.
    public void setRetryAction(final LoadError error) {
        try {

            // On click: hide the warning and its handler, show the progress bar, then schedule
            // error.retry().
            this.getView().findViewById(R.id.nointernet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        BaseViewPagerFragment.this.getView().findViewById(R.id.nointernet).setOnClickListener(null);
                        BaseViewPagerFragment.this.getView().findViewById(R.id.nointernet).setVisibility(View.GONE);
                        BaseViewPagerFragment.this.getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);


                        // Any retry still pending is cancelled first, so rapid clicks end in a
                        // single retry 300 ms after the last click.
                        if (BaseViewPagerFragment.this.retryTimer != null) {
                            BaseViewPagerFragment.this.retryTimer.cancel();
                            BaseViewPagerFragment.this.retryTimer = null;
                        }

                        if (BaseViewPagerFragment.this.retryTimer == null) {
                            BaseViewPagerFragment.this.retryTimer = new Timer();

                            // TimerTask runs on the Timer's background thread; the task cancels
                            // its own timer, then posts retry to the view so it runs on the UI
                            // thread.
                            BaseViewPagerFragment.this.retryTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    BaseViewPagerFragment.this.retryTimer.cancel();
                                    BaseViewPagerFragment.this.retryTimer = null;

                                    try {

                                        // If the view is gone when the delay ends, the retry is
                                        // dropped.
                                        if (BaseViewPagerFragment.this.getView() == null) return;

                                        BaseViewPagerFragment.this.getView().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                error.retry();
                                            }
                                        });
                                    } catch (Exception ex) {
                                        Log.d(BaseViewPagerFragment.this.tag, "error after retry " + ex.getMessage());
                                    }
                                }

                            }, 300);
                        }


                    } catch (Exception ex) {
                        Log.e(BaseViewPagerFragment.this.tag, "error retying " + ex.getMessage());
                    }
                }
            });

            this.tabLayout.setVisibility(View.GONE);

            this.getView().findViewById(R.id.nodata).setVisibility(View.GONE);
            this.getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
            this.getView().findViewById(R.id.titleContainer).setVisibility(View.GONE);
            this.getView().findViewById(R.id.nointernet).setVisibility(View.VISIBLE);


        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(this.tag, "error showing no internet warning " + ex.getMessage());
        }
    }

    @Override
    public void onItemReady(Object item) {

    }

    // Does nothing without a view; otherwise replaces the progress bar and pager with the no-data
    // text from getNoDataMessage.
    public void loadError() {
        if (this.getView() == null) return;

        this.getView().findViewById(R.id.progressbar).setVisibility(View.GONE);
        this.getView().findViewById(R.id.pager).setVisibility(View.GONE);
        this.getView().findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        ((TextView) this.getView().findViewById(R.id.nodata)).setText(this.getNoDataMessage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null inflater, inflates from the activity and returns at once, skipping the Glide
        // call.
        if (inflater == null) {
            inflater = LayoutInflater.from(this.getActivity());
            return inflater.inflate(R.layout.viewpager_fragment, container, false);
        }

        try {
            // Resumes Glide image loading for this context; any failure is ignored.
            com.bumptech.glide.Glide.with(this.getContext()).resumeRequests();
        } catch (Exception ex) {

        }

        try {
            // Returns null if inflation throws, leaving the fragment without a view.
            return inflater.inflate(R.layout.viewpager_fragment, container, false);
        } catch (Exception e) {
            Log.e(this.tag, "onCreateView viewpager inflate error: ", e);
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(tag, "destroyview baseviewpager fragment with selected " + this.selectedIndex);
        try {
            // Stores the pager's current item before the view is gone, then drops the adapter so
            // the next view builds a new one.
            this.selectedIndex = this.getSelectedIndex();
        } catch (Exception ex) {
            Log.e(this.tag, "error getting selected index", ex);
        }

        this.adapter = null;


        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the app-wide connectionWarningShown flag before detaching the listener and
        // telling the current page it is hidden.
        FootballApplication.connectionWarningShown = false;
        Log.d(tag, "on pause called for baseframgnet " + this.getSelectedIndex());

        try {

            this.getPager().removeOnPageChangeListener(this.pageChangeListener);

            Fragment f = this.getPagerAdapter().getFragment(this.getSelectedIndex());
            if (f != null && f instanceof DataReceiver) {
                DataReceiver dm = (DataReceiver) f;
                dm.onHidden();
            }
        } catch (Exception ex) {
            Log.e(tag, "error on pause " + ex.getMessage());
        }
    }

    public void onPreLoad() {
    }

    @Override
    public void onResume() {
        // Reattaches the listener removed in onPause and tells the current page it is visible.
        super.onResume();

        try {

            if (!this.resumeEnabled) return;

            this.getPager().addOnPageChangeListener(this.pageChangeListener);

            Fragment f = this.getPagerAdapter().getFragment(this.getSelectedIndex());
            if (f != null && f instanceof DataReceiver) {
                try {
                    DataReceiver dm = (DataReceiver) f;
                    dm.onVisible();
                } catch (Exception ex) {
                    Log.e(tag, "error calling onVisible " + ex.getMessage());
                }
            }

        } catch (Exception ex) {
            Log.e(tag, "error on resume " + ex.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The adapter gets its listener and is set on the pager before setupWithViewPager, which
        // builds the tabs from the pager's adapter.
        this.getPagerAdapter().setListener(this);
        this.getPager().setAdapter(this.getPagerAdapter());
        this.tabLayout = (TabLayout) this.getView().findViewById(R.id.tabs);
        this.tabLayout.setVisibility(View.VISIBLE);
        this.tabLayout.setupWithViewPager(this.getPager(), true);

        // Only created here; it starts receiving page changes once onResume adds it to the pager.
        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(tag, "on page selected " + position);
                BaseViewPagerFragment.this.onPageChanged(position);
                BaseViewPagerFragment.this.currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        if (savedInstanceState != null) {
            this.onRestoreState(savedInstanceState);
        }
    }
}
