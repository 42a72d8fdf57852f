/*
 * Supplies the request agent string and the network extras bundle.
 */
package config;

import android.os.Bundle;

/**
 * Settings that AdRequestFactory puts on every ad request.
 */
public interface AdSettings {

  String getRequestAgent();

  Bundle getNetworkExtras();
}
