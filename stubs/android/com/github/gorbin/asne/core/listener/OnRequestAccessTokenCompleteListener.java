// Stand-in for ASNE's OnRequestAccessTokenCompleteListener (not served).
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnRequestAccessTokenCompleteListener extends SocialNetworkListener {
    void onRequestAccessTokenComplete(int socialNetworkID, AccessToken accessToken);
}
