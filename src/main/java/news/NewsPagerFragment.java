/*
 * Hosts the news section as a view pager with a single News tab, whose page is a NewsFragment that
 * receives this fragment's own arguments. While this fragment is shown, the banner ad is hidden
 * and the activity menu is switched to type 8. On destroy, the action bar and the banner are shown
 * again. refresh is forwarded to whichever page is selected.
 */
package news;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import app.adapters.BaseViewPagerAdapter;
import app.football.fragments.BaseViewPagerFragment;

import app.util.IntFlagBox;

import callbacks.Refreshable;

public class NewsPagerFragment extends BaseViewPagerFragment implements Refreshable {

  private String tag8 = "fragment_news";

  public final HashMap cache = new HashMap();

  @Override
  public BaseViewPagerAdapter createPagerAdapter() {
    return new NewsSectionsPagerAdapter(getChildFragmentManager());
  }

  public void updateTabTitles() {
    String[] newsTabTitles = new String[] {
        getResources().getString(R.string.news),
    };
    setTabTitles(newsTabTitles);
  }

  @Override
  public void refresh() {
    int currentIndex = this.getSelectedIndex();
    // Only a page that implements Refreshable is refreshed; any other page is left as is.
    Fragment currentPage = ((NewsSectionsPagerAdapter)getPagerAdapter()).getFragment(currentIndex);
    if (currentPage instanceof Refreshable) {
      ((Refreshable)currentPage).refresh();
    }
  }

  @Override
  public void onDestroy () {
    ((FootballActivity)getActivity()).getSupportActionBar().show();
    ((FootballActivity)getActivity()).showBannerAd();
    super.onDestroy();
  }

  @Override
  public void onResume () {
    super.onResume();
    // Tab titles are read from resources again on each resume.
    this.updateTabTitles();
    ((FootballActivity)getActivity()).hideBannerAd();
  }

  @Override
  public void onViewCreated (View item, Bundle savedInstanceState) {
    super.onViewCreated(item, savedInstanceState);
    ((FootballActivity)getActivity()).menuType = 8;
    ((FootballActivity)getActivity()).supportInvalidateOptionsMenu();
    // This fragment's container id is wrapped in IntFlagBox and posted on the EventBus.
    EventBus.getDefault().post(new IntFlagBox(this.getId()));

    // Keeps up to three pages on each side of the current one alive instead of destroying them.
    getPager().setOffscreenPageLimit(3);

  }

  public class NewsSectionsPagerAdapter extends BaseViewPagerAdapter {

    private String pagerTag = "NewsSectionsPagerAdapter";

    public String[] titles2 = new String[] { 
        getResources().getString(R.string.news)
    };

    public NewsSectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
      case 0:
        NewsFragment newsFragment = new NewsFragment();
        // Passing this fragment's arguments on gives the child the lang value it reads to build
        // the feed URL.
        newsFragment.setArguments(getArguments());
        return newsFragment;
      }
      // Any position other than 0 yields null, which matches the single title in titles2.
      return null;
    }

    @Override
    public String[] getTitles(){
      return titles2;
    }

  }

}
