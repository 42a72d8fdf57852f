// Stand-in for Google Mobile Ads AdView (not served): an empty view group that never gets an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The XML ad size and ad unit id attributes are not read here, unlike the library's AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * May be set again here; the library's AdView throws when it is set twice.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * There is no ad server: every load ends in a no-fill error, told on the main thread to the
     * listener set at that time.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public void pause() {
        // nothing is shown, so there is nothing to pause
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // no ad, so it takes no room unless the layout gives it an exact size
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
