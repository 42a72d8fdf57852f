/*
 * Sticky-list fragment that turns indexing calls into EventBus events: requestAppIndexing posts a
 * SettingsHolder with flags true, false, and onHidden, through stopAppIndexing, posts one with
 * false, true, both built from deepLinkAction and deepLinkData. While deepLinkAction is null
 * nothing is posted and only an error is logged. onVisible does nothing, and the listener from
 * setIndexingListener is only stored for subclasses.
 */
package app.football.fragments;

import android.util.Log;

import indexing.AppIndexAction;
import indexing.AppIndexObject;
import app.util.SettingsHolder;
import callbacks.DataReceiver;
import callbacks.ListenerHost;

public class IndexableBaseFragment extends BaseStickyListFragment implements DataReceiver, ListenerHost {

    private static String tag = "IndexableBaseFragment";

    protected AppIndexAction deepLinkAction;
    protected AppIndexObject deepLinkData;
    /**
     * Set by a host pager through setIndexingListener.
     */
    protected ListenerHost.CompletionListener indexingListener;


    public void stopAppIndexing() {
        if (this.deepLinkAction != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new SettingsHolder(this.deepLinkAction, this.deepLinkData, false, true));
        } else {
            Log.e(tag, "cannot stop request app indexing -> no deeplink action defined");
        }
    }

    @Override
    public void onVisible() {
    }

    @Override
    public void setIndexingListener(ListenerHost.CompletionListener listener) {
        this.indexingListener = listener;
    }

    @Override
    public void onHidden() {
        this.stopAppIndexing();
    }

    @Override
    public void requestAppIndexing() {
        if (this.deepLinkAction != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new SettingsHolder(this.deepLinkAction, this.deepLinkData, true, false));
        } else {
            Log.e(tag, "cannot request app indexing -> no deeplink action defined");
        }
    }
}
