// Stand-in for the logout listener of the app's ASNE build (not served; stock ASNE logs out without one).
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnLogoutCompleteListener extends SocialNetworkListener {
    void onLogoutSuccess(int socialNetworkID);
}
