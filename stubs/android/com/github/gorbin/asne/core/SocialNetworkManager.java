// Stand-in for ASNE's SocialNetworkManager (not served): the retained fragment that holds the networks by id.
package com.github.gorbin.asne.core;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ASNE's manager, which retains its instance and passes activity results on to each
 * network, this stub does neither; its networks hear only of onDestroy, through cancelAll.
 */
public class SocialNetworkManager extends Fragment {
    private final Map<Integer, SocialNetwork> networks = new HashMap<>();

    public SocialNetwork getSocialNetwork(int id) {
        SocialNetwork network = networks.get(id);
        if (network == null) {
            throw new SocialNetworkException("Social network with id = " + id + " not found");
        }
        return network;
    }

    public void addSocialNetwork(SocialNetwork network) {
        if (networks.containsKey(network.getID())) {
            throw new SocialNetworkException("Social network with id = " + network.getID() + " already exists");
        }
        networks.put(network.getID(), network);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SocialNetwork network : networks.values()) {
            network.cancelAll();
        }
    }
}
