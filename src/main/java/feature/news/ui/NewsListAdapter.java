/*
 * Backs a sticky-header list of news items. Each item is cast to VoterDetail, and each run of
 * adjacent items with the same count forms one section, headed by the first item's country. The
 * constructor computes the section start positions first and then their names; the fast-scroll
 * index methods and getSections both read these. getHeaderView and getView bind recycled rows
 * through cached holders, with getView loading each thumbnail through Glide, and both overwrite
 * selectedItem with the item they bind.
 */
package feature.news.ui;

import app.fixtures.MatchEvent;
import app.fixtures.VoterDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Priority;

import melvibex.soccer_gen.feature_news.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Holds only the item most recently bound by getView or getHeaderView; each binding call
     * replaces it.
     */
    VoterDetail selectedItem;
    private LayoutInflater layoutInflater;
    private ArrayList items;
    private int[] sectionPositions;
    private String[] sectionNames;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Every element of matches must be a VoterDetail, or the casts here and in the binding methods
     * throw ClassCastException.
     */
    public NewsListAdapter(Context context, ArrayList matches) {
        this.layoutInflater = ( LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = matches;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Positions must be computed before names, because computeSectionNames reads
        // sectionPositions.
        sectionPositions = computeSectionPositions();
        sectionNames = computeSectionNames();
    }

    /**
     * Records the index where each run of equal counts begins: counts 5,5,7,7,7,5 give 0,2,5, so a
     * count that comes back later opens a new section.
     */
    private int[] computeSectionPositions() {

        ArrayList positions = new ArrayList();
        long prevCount = -1;
        for (int i = 0; i < items.size(); i++) {
            // get the current item's heading
            MatchEvent matchEvent = ( VoterDetail ) items.get(i);
            // does it share the same heading as the previous item?
            if (prevCount == -1 || matchEvent.count != prevCount) {
                // if it's the first item (prevCount == -1)
                // or if the current heading is different to it's
                // predecessor, then we have a new section.
                positions.add(i);
            }
            prevCount = matchEvent.count;
        }

        // At this point, we've identified the position at which
        // each section begins. Next, copy the positions into
        // an int array.
        int[] intPositions = new int[positions.size()];
        for (int j = 0; j < positions.size(); j++) {
            intPositions[j] = ( Integer ) positions.get(j);
        }

        return intPositions;
    }

    /**
     * Names each section after the country of its first item, so names[x] belongs to
     * sectionPositions[x].
     */
    private String[] computeSectionNames() {
        String[] names = new String[sectionPositions.length];
        for (int x = 0; x < sectionPositions.length; x++) {
            int item = sectionPositions[x];
            VoterDetail matchEvent = ( VoterDetail ) items.get(item);
            names[x] = matchEvent.country;
        }
        return names;
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, so the name itself is shown
     * instead.
     */
    private String getStringByName(String var) {
        int stringId = context.getResources().getIdentifier(var,
                "string", context.getPackageName()
        );
        if (stringId == 0) {
            return var;
        } else {
            return context.getString(stringId);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        TitleHolder holder;

        if (convertView == null) {
            holder = new TitleHolder();
            convertView = inflater.inflate(R.layout.title_news, parent, false);
            holder.title = ( TextView ) convertView.findViewById(R.id.text);
            holder.source = ( TextView ) convertView.findViewById(R.id.source);
            convertView.setTag(holder);
        } else {
            holder = ( TitleHolder ) convertView.getTag();
        }
        selectedItem = ( VoterDetail ) items.get(position);
        holder.title.setText(selectedItem.country);
        holder.source.setText("(" + getStringByName("source") + ":" + selectedItem.socialImage + ")");

        return convertView;
    }

    /**
     * The count serves as the header id, so the sticky-header list shows one header above each
     * adjacent run of equal counts.
     */
    @Override
    public long getHeaderId(int i) {
        return (( VoterDetail ) items.get(i)).count;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int x) {
        return items.get(x);
    }

    @Override
    public long getItemId(int x) {
        return x;
    }


    /**
     * Clamps out-of-range section indexes: with starts 0,2,5, index 7 gives 5 and index -1 gives
     * 0.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionPositions[sectionIndex];
    }

    /**
     * Returns the last section that starts at or before position. With starts 0,2,5, position 3
     * first falls below a start at x=2 and yields 1, and position 9 never does and yields 2.
     */
    @Override
    public int getSectionForPosition(int position) {

        for (int x = 0; x < sectionPositions.length; x++) {
            if (position < sectionPositions[x]) {
                return x - 1;
            }
        }
        return sectionPositions.length - 1;
    }


    @Override
    public Object[] getSections() {
        return sectionNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = layoutInflater.inflate(R.layout.itemrender_news_list, parent, false);
            holder.thumb = ( ImageView ) convertView.findViewById(R.id.thumb);
            holder.title = ( TextView ) convertView.findViewById(R.id.title);
            holder.date = ( TextView ) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = ( ItemHolder ) convertView.getTag();
        }
        selectedItem = ( VoterDetail ) items.get(position);

        RequestOptions myOptions = new RequestOptions()
                .centerCrop()
                .centerInside()
                .priority(Priority.HIGH);

        com.bumptech.glide.Glide.with(context)
                .load(selectedItem.imageUrl)
                .apply(myOptions)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.thumb)
        ;

        holder.title.setText(selectedItem.title);
        // Clears the text when there is no username, since a recycled row would otherwise keep the
        // previous item's text.
        if (selectedItem.socialUsername != null) {
            holder.date.setText(selectedItem.socialUsername);
        } else {
            holder.date.setText("");
        }

        return convertView;
    }

    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    private static class ItemHolder {
        public TextView title;
        public ImageView thumb;
        public TextView date;
    }

    class TitleHolder {
        TextView title;
        TextView source;
    }
}
