/*
 * Shows a list of Option rows as video entries, each with a title and a thumbnail that Glide loads
 * from the row's subtitle. The constructor precomputes where each run of equal level starts, and
 * the same level serves as the sticky header id. Every section gets the same fast-scroll title and
 * every header reads "Youtube", so level affects only grouping.
 */
package app.adapters;

import app.fixtures.Option;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

/**
 * Flat list of Option videos under a single "Youtube" sticky header, with fast-scroll sections
 * split wherever level changes.
 */
public class YoutubeVideoAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * The activity is used to create the row inflater and as the Glide request owner.
     */
    private final FootballActivity context;
    private String TAG = "YoutubeVidoAdapter";
    private LayoutInflater inflater;
    /**
     * A second inflater, from LayoutInflater.from, used only for header views.
     */
    private LayoutInflater headerInflater;
    /**
     * Each element is cast to Option; in buildSectionPositions a failed cast is not caught and
     * leaves the constructor.
     */
    private ArrayList items;

    private int[] sectionPositions;
    private String[] sectionTitles;


    /**
     * items must be assigned before the sections are built, since both build steps read it.
     */
    public YoutubeVideoAdapter(FootballActivity context, ArrayList items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        this.headerInflater = LayoutInflater.from(context);
        this.sectionPositions = buildSectionPositions();
        this.sectionTitles = buildSectionTitles();
    }

    /**
     * level doubles as the sticky header id; a failed cast is logged and yields 0.
     */
    @Override
    public long getHeaderId(int position) {
        try {
            return ((Option) this.items.get(position)).level;
        } catch (Exception e) {
            Log.e(TAG, "error get header " + e.getMessage());
        }
        return 0;
    }

    // a new section starts wherever the group id changes
    private int[] buildSectionPositions() {
        ArrayList<Integer> sections = new ArrayList<Integer>();
        // Kept as long so it compares directly with level; -1 means no row seen yet. Example:
        // levels 2, 2, 7 give starts [0, 2].
        long currentKey = -1;
        for (int i = 0; i < items.size(); i++) {
            Option item = (Option) this.items.get(i);

            if (currentKey == -1 || item.level != currentKey) {
                sections.add(i);
            }
            currentKey = item.level;
        }
        int[] positions = new int[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            positions[i] = sections.get(i);
        }
        return positions;
    }

    private String[] buildSectionTitles() {
        // Every section gets the same title, so fast scroll labels do not tell sections apart.
        String[] titles = new String[this.sectionPositions.length];
        for (int i = 0; i < this.sectionPositions.length; i++) {
            titles[i] = "videos";
                }
        return titles;
            }

    /**
     * The header is inflated against the parent without attaching it, and its text is always
     * "Youtube" whatever the row.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        YoutubeHeaderHolder holder;
        if (convertView == null) {
            holder = new YoutubeHeaderHolder();
            convertView = this.headerInflater.inflate(R.layout.itemrender_league_fixtures_title, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.fixture_date_title);
            convertView.setTag(holder);
        } else {
            holder = (YoutubeHeaderHolder) convertView.getTag();
        }

        try {
            Option match = (Option) this.items.get(position);
            holder.title.setText("Youtube");
        } catch (Exception e) {
            Log.e(TAG, "error header " + e.getMessage());
        }

        return convertView;
    }

    /**
     * Assumes items is non-null; the constructor already calls size on it.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the Option object itself.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Clamps out-of-range requests. Example: with starts [0, 2], section 5 becomes 1 and returns
     * 2, and section -1 returns 0.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= this.sectionPositions.length) {
            section = this.sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return this.sectionPositions[section];
    }

    /**
     * Returns the last section whose start is at or before position. Example: with starts [0, 2],
     * position 1 stops at i = 1 and returns 0; position 4 returns 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < this.sectionPositions.length; i++) {
            if (position < this.sectionPositions[i]) {
                return i - 1;
            }
        }
        return this.sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    /**
     * A single view type, so any recycled convertView carries a VideoHolder in its tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoHolder holder;
        if (convertView == null) {
            holder = new VideoHolder();
            convertView = this.inflater.inflate(R.layout.itemrender_youtube_video_list, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumb);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (VideoHolder) convertView.getTag();
        }

        try {
            Option item = (Option) items.get(position);
            holder.title.setText(item.title);
            RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
            // subtitle is used as the thumbnail's image URL.
            Glide.with(this.context).load(item.subtitle).transition(new DrawableTransitionOptions().crossFade()).apply(options).into(holder.thumbnail);
        } catch (Exception e) {
            // A failure is logged, and the row is returned with whatever a recycled view last
            // showed.
            Log.e(TAG, "get com.melvibex.base.view " + e.getMessage());
        }

        return convertView;
    }

    /**
     * Caches the header's title view in the header view's tag.
     */
    class YoutubeHeaderHolder {
        TextView title;
    }

    /**
     * Caches the title and thumbnail views of a row in the row view's tag.
     */
    private static class VideoHolder {
        public TextView title;
        public ImageView thumbnail;
    }
}
