package ads.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import interaction.AdInteractionDelegate;
import logging.Logger;

/**
 * A {@link
 * WebViewClient} that opens main-frame link taps in an external viewer and reports them.
 *
 * <p>Reports banner taps by calling {@link AdInteractionDelegate#onAdClicked()}.
 */
public final class BannerWebViewClient extends WebViewClient {

  /**
   * Creates a new {@link BannerWebViewClient} for the provided {@link BannerView}.
   *
   * @param banner the banner that uses this client
   */

  public BannerWebViewClient(BannerView banner) {
    this.banner = banner;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view,
                                          WebResourceRequest request
  ) {
    // Only main-frame requests with a URL are opened and reported. All other requests are dropped
    // silently.
    if (request != null
            && request.isForMainFrame()
            && request.getUrl() != null) {

      // Log click.
      BannerView b = banner;
      if (Logger.isLoggable(3)) {
        Logger.log(3,
                Logger.format(b, "Banner click")
        );
      }

      Intent intent = new Intent( /* action= */Intent.ACTION_VIEW, request.getUrl());
      if (view != null) {
        Context context = view.getContext();
        if (context != null) {
          context.startActivity(intent);
        }
      }

      // Notify the interaction delegate.
      AdInteractionDelegate adInteractionDelegate = banner.getAdInteractionDelegate();
      // The delegate is optional; the link still opens without it.
      if (adInteractionDelegate != null) {
        adInteractionDelegate.onAdClicked();
      }
    }

    // Block all page loads.
    return true;
  }

  /**
   * Read for logging and for the delegate on each tap.
   */
  public final BannerView banner;
}
