/*
 * Hosts a single-page pager whose one page is a CountryLeaguesFragment for the country named in
 * this fragment's arguments. The inner adapter resolves a display title for the country and hands
 * the same argument bundle to the page it creates. When the view is created, the fragment resets
 * the activity's menu type and posts its own id on the EventBus. On resume it pushes the adapter's
 * titles to the tabs.
 */
package app.leagues;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapters.BaseViewPagerAdapter;
import app.football.fragments.IndexableViewPagerFragment;

import app.util.AdManager;
import app.util.IntFlagBox;

import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import org.greenrobot.eventbus.EventBus;

public class LeaguesPagerFragment extends IndexableViewPagerFragment {

    /**
     * This is an inner class because it reads the enclosing fragment's arguments, activity and
     * resources. It must be built while the fragment has a "country" argument and is attached.
     */
    public class LeaguesPagerAdapter extends BaseViewPagerAdapter {
        public String[] titles3;
        public String title = "";

        public LeaguesPagerAdapter(FragmentManager fm) {
            super(fm);
            AdManager adManager = FootballApplication.getInstance().adManager;
            // Uses the ad manager's country name when it knows the code, and otherwise looks up a
            // string resource named after the country code.
            if (adManager.containsCountry(getArguments().getString("country"))) {
                title = adManager.getCountryName(getArguments().getString("country"));
            } else {
                title = ((FootballActivity)getActivity()).getStringResourceByName(getArguments().getString("country"));
            }
            titles3 = new String[]{title + " - "+getResources().getString(R.string.selectcompetition)};
        }

        @Override
        public Fragment getItem(int position) {
            CountryLeaguesFragment catfragment = new CountryLeaguesFragment();
            // The page shares this fragment's argument bundle, so it sees the same "country" and
            // any "title" entry.
            catfragment.setArguments(getArguments());
            initIndexable(catfragment, position);
            return catfragment;
        }

        @Override
        public String[] getTitles() {
            return titles3;
        }
    }

    @Override
    public BaseViewPagerAdapter createPagerAdapter() {
        return new LeaguesPagerAdapter(getChildFragmentManager());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.setTabTitles(getPagerAdapter().titles);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((FootballActivity)getActivity()).menuType = 0;

        ((FootballActivity)getActivity()).supportInvalidateOptionsMenu();

        // Posts this fragment's container id on the default bus.
        EventBus.getDefault().post(new IntFlagBox(getId()));
    }
}
