// Stand-in for ASNE's SocialNetwork (not served): no network calls; it signs in only a local person that code has set with setLocalAccount.
package com.github.gorbin.asne.core;

import android.os.Handler;
import android.os.Looper;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnLogoutCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestAccessTokenCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SocialNetwork {
    public static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
    public static final String REQUEST_ACCESS_TOKEN = "SocialNetwork.REQUEST_ACCESS_TOKEN";
    public static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";

    // Per network id, for the whole process, like an SDK's stored session.
    private static final Map<Integer, SocialPerson> localPersons = new HashMap<>();
    private static final Map<Integer, AccessToken> localTokens = new HashMap<>();
    private static final Set<Integer> signedIn = new HashSet<>();

    private final int id;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SocialNetworkListener> localListeners = new HashMap<>();

    public SocialNetwork(int id) {
        this.id = id;
    }

    /**
     * The only way anyone can sign in: a test or start command hands over the person and token
     * that network id will log in as. A null person removes the account and signs it out.
     */
    public static void setLocalAccount(int networkId, SocialPerson person, AccessToken token) {
        if (person == null) {
            localPersons.remove(networkId);
            localTokens.remove(networkId);
            signedIn.remove(networkId);
        } else {
            localPersons.put(networkId, person);
            localTokens.put(networkId, token);
        }
    }

    /**
     * In this stub the id is whatever the constructor got, unlike ASNE, where getID is abstract
     * and each concrete network class answers its own fixed id.
     */
    public int getID() {
        return id;
    }

    public boolean isConnected() {
        return signedIn.contains(id);
    }

    public void requestLogin(OnLoginCompleteListener listener) {
        if (isConnected()) {
            throw new SocialNetworkException("Already connected, please check isConnected() method");
        }
        request(REQUEST_LOGIN, listener, new Runnable() {
            @Override
            public void run() {
                signedIn.add(id);
                listener.onLoginSuccess(id);
            }
        });
    }

    public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener) {
        request(REQUEST_GET_CURRENT_PERSON, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRequestSocialPersonSuccess(id, localPersons.get(id));
            }
        });
    }

    public void requestAccessToken(OnRequestAccessTokenCompleteListener listener) {
        request(REQUEST_ACCESS_TOKEN, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRequestAccessTokenComplete(id, localTokens.get(id));
            }
        });
    }

    /** The token of the signed-in account, or null when this network is not signed in. */
    public AccessToken getAccessToken() {
        return isConnected() ? localTokens.get(id) : null;
    }

    /**
     * Here logout only drops the signed-in mark and keeps the local person and token, so a later
     * requestLogin succeeds again. In ASNE, logout is abstract and each network ends its own
     * session.
     */
    public void logout() {
        signedIn.remove(id);
    }

    public void logout(final OnLogoutCompleteListener listener) {
        logout();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLogoutSuccess(id);
                }
            });
        }
    }

    public void cancelLoginRequest() {
        localListeners.remove(REQUEST_LOGIN);
    }

    public void cancelAll() {
        localListeners.clear();
    }

    /**
     * Answers on the main thread, unless the request was cancelled first. A login needs a local
     * account; a person or token request needs a signed-in one.
     */
    private void request(final String requestId, final SocialNetworkListener listener, final Runnable onSuccess) {
        if (listener == null) {
            return;
        }
        localListeners.put(requestId, listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localListeners.get(requestId) != listener) {
                    return;
                }
                localListeners.remove(requestId);
                if (!localPersons.containsKey(id)) {
                    listener.onError(id, requestId, "no local account for network " + id, null);
                } else if (!requestId.equals(REQUEST_LOGIN) && !isConnected()) {
                    listener.onError(id, requestId, "not logged in", null);
                } else {
                    onSuccess.run();
                }
            }
        });
    }
}
