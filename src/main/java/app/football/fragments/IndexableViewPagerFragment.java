/*
 * Extends the tabbed pager so that each page change also asks the current page, if it implements
 * ListenerHost, to request app indexing. initIndexable gives a page a completion listener; when
 * that page reports completion while it is the current page it is told to request indexing, and
 * otherwise the call is only logged. indexingEnabled gates all page-change handling, including the
 * base class's visible and hidden calls.
 */
package app.football.fragments;

import android.util.Log;

import androidx.fragment.app.Fragment;

import callbacks.ListenerHost;

public class IndexableViewPagerFragment extends BaseViewPagerFragment {

    public String tag2 = "IndexableViewPager";

    /**
     * When false, onPageChanged does nothing, so pages get neither onVisible and onHidden nor
     * indexing requests.
     */
    public boolean indexingEnabled = true;

    public boolean indexRequested = false;

    public boolean indexed = false;

    /**
     * Any exception here is swallowed without logging.
     */
    @Override
    public void onPageChanged(int pos) {

        try {

            if (this.indexingEnabled) {

                Log.d(tag2, "indexable fragment tab change from position: " + this.currentPosition + " to " + pos);

                super.onPageChanged(pos);

                // request indexing

                this.requestIndexing();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * fragment must be a Fragment as well as a ListenerHost: the cast in the log line throws
     * otherwise, and the catch then leaves no listener set. id is used only for logging.
     */
    public void initIndexable(final ListenerHost fragment, int id) {
        if (fragment == null) return;

        try {

            Log.d(tag2, "going to init indexable at " + id + "- fragmentid:" + ((Fragment) fragment).getId());

            fragment.setIndexingListener(new ListenerHost.CompletionListener() {
                @Override
                public void onComplete(ListenerHost obj) {

                    // The early return needs both flags; indexRequested is set just below by every
                    // callback that gets past this check.
                    if (IndexableViewPagerFragment.this.indexed && IndexableViewPagerFragment.this.indexRequested) {
                        Log.d(IndexableViewPagerFragment.this.tag2, "complete");
                        return;
                    }

                    IndexableViewPagerFragment.this.indexRequested = true;

                    try {
                        // Compares by identity with the adapter's fragment at the pager's current
                        // item; e.g. if page 1 completes while page 0 is shown, page 1 is not
                        // asked until requestIndexing runs after a later page change.
                        if (IndexableViewPagerFragment.this.getPagerAdapter().getFragment(IndexableViewPagerFragment.this.getSelectedIndex()) != null && IndexableViewPagerFragment.this.getPagerAdapter().getFragment(IndexableViewPagerFragment.this.getSelectedIndex()) == obj) {

                            Log.d(IndexableViewPagerFragment.this.tag2, "on complete called on visible fragment at " + IndexableViewPagerFragment.this.getSelectedIndex() + " -> request indexing action");

                            obj.requestAppIndexing();

                        } else {
                            Log.d(IndexableViewPagerFragment.this.tag2, "on complete called on invisible fragment at " + IndexableViewPagerFragment.this.getSelectedIndex());
                            // fragment completed that was not active.
                        }
                    } catch (Exception ex) {
                        Log.e(IndexableViewPagerFragment.this.tag2, "error on complete " + ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Uses getSelectedIndex, the pager's current item or 0 when unavailable, not the position
     * passed to onPageChanged; any exception is ignored.
     */
    public void requestIndexing() {
        try {

            if (this.getPagerAdapter().getFragment(IndexableViewPagerFragment.this.getSelectedIndex()) != null && IndexableViewPagerFragment.this.getPagerAdapter().getFragment(IndexableViewPagerFragment.this.getSelectedIndex()) instanceof ListenerHost) {
                Log.d(IndexableViewPagerFragment.this.tag2, "force fragment indexing at " + IndexableViewPagerFragment.this.getSelectedIndex() + " -> request indexing action");
                ((ListenerHost) IndexableViewPagerFragment.this.getPagerAdapter().getFragment(IndexableViewPagerFragment.this.getSelectedIndex())).requestAppIndexing();
            } else {
                Log.d(IndexableViewPagerFragment.this.tag2, "no fragment indexing supported at " + IndexableViewPagerFragment.this.getSelectedIndex());
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
