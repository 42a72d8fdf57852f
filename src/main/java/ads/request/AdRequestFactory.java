package ads.request;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import config.AdSettings;

public class AdRequestFactory {

  private AdSettings settings;

  public AdRequestFactory(AdSettings settings) {
    this.settings = settings;
  }

  /**
   * Return an AdRequest.
   *
   * @return AdRequest
   */
  public AdRequest build() {
    AdRequest.Builder request = createBuilder();
    return request.build();
  }

  /**
   * Return an AdRequest with specified ad string.
   *
   * @return AdRequest
   */
  public AdRequest buildWithAdString(String adString) {
    AdRequest.Builder request = createBuilder();
    // The ad string is added on top of the same basic settings that build() uses.
    return request.setAdString(adString).build();
  }

  /**
   * Return an AdRequest Builder with basic settings.
   *
   * @return Builder
   */
  public AdRequest.Builder createBuilder() {
    // Settings are read on every call, so later changes to them show up in later requests.
    final AdRequest.Builder builder = new AdRequest.Builder()
            .setRequestAgent(settings.getRequestAgent())
            .addNetworkExtrasBundle(AdMobAdapter.class, settings.getNetworkExtras());

    return builder;
  }
}
