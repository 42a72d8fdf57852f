package resources;

/**
 * Holds process-wide settings in static fields, and the instance getters and setters read and
 * write those same statics, so a change made through the instance equals a change made directly on
 * the class. consent and pendingConsent are Boolean and may hold null.
 */
public final class AppConfig {

  public static final AppConfig instance = new AppConfig();

  public static boolean premium = false;
  public static Boolean consent = null;
  public static boolean showAds = true;
  public static Boolean pendingConsent = null;

  public final String getVersion() {
    return "1.1.4";
  }

  public static Boolean testMode = false;
  public static int retryCount = 4;

  public final boolean isPremium() {
    return premium;
  }
  public final Boolean getConsent() {
    return consent;
  }
  public final boolean isShowAds() {
    return showAds;
  }
  public final Boolean getPendingConsent() {
    return pendingConsent;
  }

  public final void setConsent(Boolean consent) {
    AppConfig.consent = consent;
  }
  public final void setShowAds(boolean showAds) {
    AppConfig.showAds = showAds;
  }
  public final void setPremium(boolean premium) {
    AppConfig.premium = premium;
  }
}
