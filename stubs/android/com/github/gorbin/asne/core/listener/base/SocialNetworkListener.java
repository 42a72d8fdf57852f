// Stand-in for ASNE's SocialNetworkListener (not served): the error callback every request listener has.
package com.github.gorbin.asne.core.listener.base;

public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
