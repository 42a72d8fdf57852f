/*
 * Shows world ranking years as tabs, each backed by its own RankingListFragment. onResume sets the
 * tab titles through populateYears. The adapter passes each title to its list fragment as the
 * "year" argument and registers that fragment for indexing by its position. onCreateView adds a
 * header view and makes the tabs scrollable, and onViewCreated sets the menu and the title text.
 */
package ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.football.fragments.IndexableViewPagerFragment;

import com.google.android.material.tabs.TabLayout;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_fifaranking.R;

public class RankingPagerFragment extends IndexableViewPagerFragment {
    private String tag = "ViewPagerRankingFragment";

    public class RankingPagerAdapter extends BaseViewPagerAdapter {
        public RankingPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            // The tab title doubles as the year. Position 0 gives "2024", which the list fragment
            // places in the ranking file name.
            bundle.putString("year", getTitles()[i]);
            RankingListFragment rankingListFragment = new RankingListFragment();
            rankingListFragment.setArguments(bundle);
            // Links the new page to the pager's indexing at its tab position.
            RankingPagerFragment.this.initIndexable(rankingListFragment, i);
            return rankingListFragment;
        }

        @Override
        public String[] getTitles() {
            return titles;
        }
    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new RankingPagerAdapter(getChildFragmentManager());
    }

    public void populateYears() {
        // Years run newest first, so tab index 0 is the latest year.
        setTabTitles(new String[]{"2024", "2023", "2022", "2021", "2020", "2019", "2018", "2017", "2016", "2015", "2014", "2013", "2012", "2011"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        // The header is added to titleContainer with width -1 (MATCH_PARENT) and height -2
        // (WRAP_CONTENT). The tabs then get mode 0 (MODE_SCROLLABLE), so all fourteen year tabs
        // scroll instead of being squeezed.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        View   inflate      = inflater.inflate(R.layout.title_fifarankinginfo, null);
        ((LinearLayout) linearLayout.findViewById(melvibex.soccer_gen.R.id.titleContainer)).addView(inflate, layoutParams);
        ((TabLayout) linearLayout.findViewById(melvibex.soccer_gen.R.id.tabs)).setTabMode(0);
        return linearLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The titles are reapplied on every resume.
        populateYears();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((FootballActivity) getActivity()).menuType = 7;
        // The menu is rebuilt after menuType is set, so the activity sees the new type.
        getActivity().supportInvalidateOptionsMenu();
        // The pager keeps pages up to three positions away created, so nearby years stay loaded
        // while the user swipes.
        getPager().setOffscreenPageLimit(3);
        ((TextView) getView().findViewById(R.id.title)).setText(getResources().getString(melvibex.soccer_gen.R.string.world_ranking_list));
    }
}
