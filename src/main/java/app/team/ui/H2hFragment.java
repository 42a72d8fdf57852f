/*
 * Shows a head-to-head screen for one match as a two-tab pager: past meetings and team statistics.
 * The caller sets the public matchInfo field before the pages are built; both child fragments take
 * this fragment's arguments and the home and away ids from it. onCreateView adds a match header to
 * the inherited layout, onViewCreated fills that header with team crests and names and wires taps
 * to the activity's team screen, and onResume sets the tab titles from string resources. The host
 * activity must be a FootballActivity, since it is cast to one for the menu and team navigation.
 */
package app.team.ui;

import app.adapters.BaseViewPagerAdapter;
import callbacks.FragmentCallback;
import app.fixtures.MatchInfo;
import app.football.fragments.BaseStickyListFragment;
import app.football.fragments.BaseViewPagerFragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

public class H2hFragment extends BaseViewPagerFragment implements FragmentCallback {

    private String tag3 = "ViewPagerH2HFragment";

    /**
     * Read by the pager adapter and onViewCreated; the adapter throws if a page is built while it
     * is null.
     */
    public MatchInfo matchInfo;

    public class H2hPagerAdapter extends BaseViewPagerAdapter {

        public H2hPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, so the pager must not ask for more than
            // two pages.
            BaseStickyListFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new TeamHistoryFragment();
                    // Both pages share this fragment's argument Bundle rather than a copy.
                    fragment.setArguments(H2hFragment.this.getArguments());
                    ((TeamHistoryFragment) fragment).teamId = matchInfo.homeGsId;
                    ((TeamHistoryFragment) fragment).otherTeamId = matchInfo.awayGsId;
                    break;
                case 1:
                    fragment = new TeamStatsFragment();
                    fragment.setArguments(H2hFragment.this.getArguments());
                    ((TeamStatsFragment) fragment).teamId = matchInfo.homeGsId;
                    ((TeamStatsFragment) fragment).otherTeamId = matchInfo.awayGsId;
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public String[] getTitles() {
            // Returns the titles held by the inherited pager fragment.
            return titles;
        }
    }

    @Override
    public void onItemReady(Object item) {

    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        // The child fragment manager ties the pages' lifecycle to this fragment.
        return new H2hPagerAdapter(getChildFragmentManager());
    }

    public void setTabs() {
        // Order must match getItem: index 0 is history, index 1 is stats.
        String[] titles = {
            getResources().getString(R.string.previous_matches),
            getResources().getString(R.string.stats)
        };
        setTabTitles(titles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the base layout's root is a LinearLayout.
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The local matchInfo is the header view and hides the field of the same name inside this
        // method.
        View matchInfo = inflater.inflate(melvibex.soccer_gen.feature_h2h.R.layout.title_h2hinfo, null);
        ((LinearLayout) view.findViewById(R.id.titleContainer)).addView(matchInfo, layoutParams);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-run on each resume, so the titles follow the current resources.
        setTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A limit of 3 keeps both pages alive when switching tabs.
        getPager().setOffscreenPageLimit(3);

        ((FootballActivity) getActivity()).menuType = 13;
        ((FootballActivity) getActivity()).supportInvalidateOptionsMenu();

        if (this.matchInfo != null) {
            // Copied into finals so the click listeners below can capture them.
            final String homeGsId = this.matchInfo.homeGsId;
            final String awayGsId = this.matchInfo.awayGsId;
            final String homeTeamId = this.matchInfo.homeTeamId;
            final String awayTeamId = this.matchInfo.awayTeamId;
            ImageView imageHome = (ImageView) (getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagehome));
            ImageView imageVisitor = (ImageView) (getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagevisitor));
            // Shared by all four crest loads: placeholder shown while loading, high priority.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_team_small)
                    .priority(Priority.HIGH);
            // The choice rests on the home team only. An empty homeGsId loads both crests from the
            // teams_sw folder by team id; otherwise both come from teams_gs by Gs id, e.g. home Gs
            // id 123 gives ".../teams_gs/" + prefix + "123_rnd.png?v=" + version.
            if (TextUtils.isEmpty(this.matchInfo.homeGsId)) {
                Glide.with(this.getContext()).load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + this.matchInfo.homeTeamId + "_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(imageHome);
                Glide.with(this.getContext()).load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + this.matchInfo.awayTeamId + "_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(imageVisitor);
            } else {
                Glide.with(this.getContext()).load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + this.matchInfo.homeGsId + "_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(imageHome);
                Glide.with(this.getContext()).load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + this.matchInfo.awayGsId + "_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(imageVisitor);
            }

            // The crest views are made visible only once a match is known.
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagehome).setVisibility(View.VISIBLE);
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagevisitor).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_titlehome)).setText(this.matchInfo.homeTeam);
            ((TextView) getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_titlevisitor)).setText(this.matchInfo.awayTeam);

            // Title and crest taps open the same team screen, each passing both the Gs id and the
            // team id.
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_titlehome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootballActivity) getActivity()).showTeamInfo(homeGsId, homeTeamId);
                }
            });
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_titlevisitor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootballActivity) getActivity()).showTeamInfo(awayGsId, awayTeamId);
                }
            });
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagehome).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootballActivity) getActivity()).showTeamInfo(homeGsId, homeTeamId);
                }
            });
            getView().findViewById(melvibex.soccer_gen.feature_h2h.R.id.matchinfo_imagevisitor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FootballActivity) getActivity()).showTeamInfo(awayGsId, awayTeamId);
                }
            });

        }
    }

}
