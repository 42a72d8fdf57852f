// Stand-in for ASNE's SocialNetworkException (not served): a misuse of a network, e.g. logging in twice.
package com.github.gorbin.asne.core;

public class SocialNetworkException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SocialNetworkException(String message) {
        super(message);
    }
}
