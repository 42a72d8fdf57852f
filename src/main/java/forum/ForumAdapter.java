/*
 * Feeds a sticky-header list of MatchSchedule rows. Each row shows a flag image, author text,
 * optional extra text and a relative date. A run of adjacent rows with the same count value shares
 * one header and one fast-scroll section, and equal counts that are not adjacent form separate
 * sections. The constructor computes section start positions once, then section titles from those
 * positions.
 */
package forum;

import app.fixtures.MatchSchedule;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.feature_forum.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ForumAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private AdManager sectionHelper = new AdManager();
    /**
     * The list is kept as passed. The section arrays are computed only in the constructor, so
     * later changes to this list are not reflected in them.
     */
    private ArrayList items;
    private LayoutInflater listInflater;
    private LayoutInflater headerInflater;
    private int[] sectionPositions;
    private String[] sectionTitles;
    private final FootballActivity activity ;


    public ForumAdapter(FootballActivity acitivity, ArrayList items) {
        headerInflater = (LayoutInflater) acitivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.activity = acitivity;

        listInflater = LayoutInflater.from(acitivity);
        // Titles are read from sectionPositions, so positions must be computed first.
        sectionPositions = computeSectionPositions();
        sectionTitles = computeSectionTitles();
    }

    private int[] computeSectionPositions() {
        ArrayList positions = new ArrayList();
        int previousIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            MatchSchedule m = (MatchSchedule) items.get(i);
            // A new section starts at index 0 and wherever count differs from the previous row.
            // Example: counts [5, 5, 7, 7, 7, 5] give positions [0, 2, 5].
            if (previousIndex == -1 || m.count != previousIndex) {
                positions.add(i);
            }
            previousIndex = m.count;
        }


        int[] sections = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) sections[i] = (Integer) positions.get(i);
        return sections;
    }

    private String[] computeSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            MatchSchedule ItemWrapper = (MatchSchedule) items.get(sectionPositions[i]);
            // Each section title is the author of the first item in that section.
            titles[i] = ItemWrapper.author;
        }
        return titles;
    }

    class HeaderHolder {
        public TextView titleView;
    }

    private static class ItemHolder {
        public TextView descriptionView;
        public TextView infoView;
        public TextView dateView;
        public ImageView imageView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        View view;
        if (convertView == null) {
            holder = new HeaderHolder();
            view = headerInflater.inflate(R.layout.itemrender_forum_header, null);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
            view = convertView;
        }
        MatchSchedule item = (MatchSchedule) items.get(position);
        // The header text comes from the source field of the row's item.
        holder.titleView.setText(item.source);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows returning the same id share a header, so adjacent rows with equal count are grouped
        // under one header.
        return ((MatchSchedule) this.items.get(position)).count;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes if the items are reordered.
        return position;
    }


    @Override
    /**
     * Fast-scroll the list view to the section indicated by the provided
     * position
     */
    public int getPositionForSection(int position) {
        int position2 = position;
        // Out-of-range section indexes are clamped. With positions [0, 2, 5], section 9 maps to
        // index 2 and returns 5, and section -1 maps to index 0 and returns 0.
        if (position >= sectionPositions.length) {
            position2 = sectionPositions.length - 1;
        } else if (position < 0) {
            position2 = 0;
        }
        return sectionPositions[position2];
    }

    @Override
    /**
     * Get the section corresponding to the provided position
     */
    public int getSectionForPosition(int position) {
        // Returns the section before the first start greater than the position. With positions [0,
        // 2, 5], position 3 fails against 0 and 2 and stops at 5, returning 1. Position 6 passes
        // every start and returns the last section, 2.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new view gets its child views looked up once and stored in a holder as the tag.
        // Recycled views reuse that holder.
        if (convertView == null) {
            convertView = headerInflater.inflate(R.layout.itemrender_forumlist, null);
            holder = new ItemHolder();
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.infoView = (TextView) convertView.findViewById(R.id.info2);
            holder.dateView = (TextView) convertView.findViewById(R.id.info3);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        MatchSchedule matchSchedule = (MatchSchedule) this.items.get(position);

        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH);

        // The flag URL is built from the image host, the item's link and an image-version query.
        // Loading into the holder's ImageView replaces any earlier Glide request on that recycled
        // view.
        Glide.with(activity)
                .load(FootballActivity.imageHost + "/footapi/images/flags/" + matchSchedule.link + ".png?v=" + FootballActivity.imageVersion)
                .apply(myOptions)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.imageView);

        holder.descriptionView.setText(matchSchedule.author);

        // A null value is shown as empty text, so a recycled view does not keep the previous row's
        // text.
        if (matchSchedule.image != null) {
            holder.infoView.setText(matchSchedule.image);
        } else {
            holder.infoView.setText("");
        }

        long dateTime = matchSchedule.timestamp;
        // A timestamp of 0 or less is shown blank. Otherwise DateUtils formats it as a span
        // relative to the current time.
        if (dateTime > 0) {
            String relativeDate = (String) DateUtils.getRelativeTimeSpanString(activity, dateTime);
            holder.dateView.setText(relativeDate);
        } else {
            holder.dateView.setText("");
        }


        return convertView;
    }

}
