/*
 * Shows the search results in a view pager with one page, titled with the search results string.
 * Setting up the view switches the activity to menu type 7 and hides the tab strip, and the
 * adapter hands this fragment's arguments to the SearchResultsFragment it creates.
 */
package app.football.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.util.IntFlagBox;

import com.google.android.material.tabs.TabLayout;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import org.json.JSONObject;

public class SearchViewPagerFragment extends BaseViewPagerFragment{

    private String logTag = "ViewPagerTeamFragment";

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new SearchPagerAdapter(getChildFragmentManager());
    }

    public void setupSearchTitle() {
        setTabTitles(new String[]{
                getResources().getString(R.string.searchresults)});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, and getItem matches pages against it.
        setupSearchTitle();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPager().setOffscreenPageLimit(1);
        ((FootballActivity) getActivity()).menuType = 7;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();
        org.greenrobot.eventbus.EventBus.getDefault().post(new IntFlagBox(getId()));
        // The activity's tab strip is hidden because there is only one page; nothing happens if
        // the layout has no tabs view.
        TabLayout tabLayout = ((TabLayout) getActivity().findViewById(R.id.tabs));
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public class SearchPagerAdapter extends BaseViewPagerAdapter {

        public JSONObject jsonData = null;

        public SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;

            // A page is created only when the title at its position is the search results string;
            // any other position gives null.
            if (getResources().getString(R.string.searchresults).equals(getTitles()[position])) {
                f = new SearchResultsFragment();
            }

            if (f != null) {
                // The child gets this fragment's own arguments, including the "q" query it
                // searches on.
                f.setArguments(getArguments());
            }

            return f;
        }

        @Override
        public String[] getTitles() {
            return titles;
        }
    }
}
