/*
 * Serves a pager's pages from a map of fragments keyed by position, with the page count and page
 * titles taken from the titles array. getItem only looks the position up in the map, so a fragment
 * must be placed there before the pager asks for a page it has no saved state for. Otherwise
 * getItem returns null. instantiateItem records each fragment the pager creates or restores, and
 * passes the current listener to fragments that implement DataChangeListener. destroyItem removes
 * the entry again. The listener reaches only fragments instantiated after setListener is called.
 */
package app.adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import callbacks.DataChangeListener;
import callbacks.FragmentCallback;

import java.util.HashMap;

public class BaseViewPagerAdapter extends FragmentStatePagerAdapter
{

    private String logTag = "BaseViewPagerAdapter";
    /**
     * Keyed by pager position; entries come from callers and from instantiateItem, and go away in
     * destroyItem.
     */
    public HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
    /**
     * Its length is the page count, so an empty array means an empty pager.
     */
    public String[] titles = new String[]{};

    FragmentCallback listener;

    public BaseViewPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    public String[] getTitles()
    {
        return titles;
    }

    public Fragment getFragment(int position)
    {
        return fragments.get(position);
    }

    public void setTitles(String[] titles)
    {
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup c, int pos, Object view)
    {
        try
        {
            super.destroyItem(c, pos, view);
            // Runs only if the superclass call succeeds; any failure is logged and the map entry
            // is kept.
            this.fragments.remove(pos);
        }
        catch (Exception e)
        {
            Log.e(this.logTag, "error destroying item " + e.getMessage());
        }
    }

    public void setListener(FragmentCallback listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return getTitles().length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The modulo wraps the index; for example, position 5 with 3 titles shows title 2,
        // upper-cased.
        return getTitles()[position % getTitles().length].toUpperCase();
    }

    @Override
    public Object instantiateItem(ViewGroup c, int pos)
    {
        try
        {

            Fragment fragment = (Fragment) super.instantiateItem(c, pos);
            if (fragment != null)
            {
                if (fragment instanceof DataChangeListener)
                {
                    if (listener != null)
                    {
                        ((DataChangeListener) fragment).setListener(listener);
                    }
                }
            }
            this.fragments.put(pos, fragment);
            return fragment;

        }
        catch (Exception e)
        {
            // Any failure during instantiation hands the pager null instead of a page.
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged()
    {
        new StringBuilder().append("notifyDataSetChanged ").append(titles.length);
        super.notifyDataSetChanged();
    }
}
