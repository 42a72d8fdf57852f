/*
 * Base fragment that supplies a no-data message from string resources and an empty-state flag that
 * is on by default.
 */
package app.football.fragments;

import androidx.fragment.app.Fragment;

import melvibex.soccer_gen.R;

public class BaseFragment extends Fragment {

    protected String getNoDataMessage() {
        return getResources().getString(R.string.no_data);
    }

    protected boolean isEmptyStateEnabled() {
        return true;
    }
}
