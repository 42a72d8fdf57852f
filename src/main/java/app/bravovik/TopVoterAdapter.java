/*
 * Feeds a list of StandingsBase rows to a sticky-header list view that also supports fast-scroll
 * sections. The constructor splits the rows into sections wherever sectionId changes, records each
 * section's first position and its rank title, and reads three colours from the theme. getHeaderId
 * and getHeaderView group rows by sectionId and draw either an empty header or an "updated at"
 * time. getView binds one row through a cached ViewHolder, bolding the current user and colouring
 * the hits-to-misses ratio. The section arrays are built only in the constructor, from the list as
 * it stood then.
 */
package app.bravovik;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.fixtures.StandingsBase;
import app.fixtures.StandingsItem;

import app.util.AdManager;

import com.bumptech.glide.Glide;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TopVoterAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * Remember our context so we can use it when constructing views.
     */
    private final Context context;


    private String TAG = "TopVoterAdapter";
    private LayoutInflater inflater;


    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same rows.
     */
    private ArrayList<StandingsBase> items;
    private LayoutInflater layoutInflater;
    private AdManager state = new AdManager();
    /**
     * Ascending start index of each section, filled once by computeSectionPositions and read by
     * the SectionIndexer methods.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;
    /**
     * ARGB colours resolved from the theme in the constructor and used only for the ratio text.
     */
    int greenColor;
    int blueColor;
    int textColor;

    public enum ItemType {
        TOP_VOTER_ITEM_ME, TOP_VOTER_ITEM
    }

    /**
     * Starts a new section at row 0 and wherever a row's sectionId differs from the previous
     * row's. Example: sectionIds 3,3,5,5,5,3 give positions 0,2,5, so a sectionId that comes back
     * after another counts as a new section. Because -1 is the start marker, every row whose
     * sectionId is -1 starts its own section. An empty list gives an empty array.
     */
    private int[] computeSectionPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        int sectionId = -1;
        for (int i = 0; i < items.size(); i++) {
            if (sectionId == -1 || items.get(i).sectionId != sectionId) {
                positions.add(i);
            }
            sectionId = items.get(i).sectionId;
        }
        int[] posArray = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            posArray[i] = positions.get(i);
        }
        return posArray;
    }

    /**
     * Each title is the rank of the first item in its section. This reads sectionPositions, so it
     * must run after computeSectionPositions.
     */
    private String[] computeSectionTitles() {
        // The local array shadows the items field, hence this.items on the next lines.
        String[] items = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            items[i] = this.items.get(sectionPositions[i]).rank;
        }
        return items;
    }

    public TopVoterAdapter(Context ctx, ArrayList<StandingsBase> matchs) {
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = matchs;
        this.context = ctx;
        layoutInflater = LayoutInflater.from(ctx);

        sectionPositions = computeSectionPositions();
        sectionTitles = computeSectionTitles();

        // One TypedValue is reused, so each colour is copied out of data before the next
        // resolveAttribute call overwrites it.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ctx.getTheme();
        theme.resolveAttribute(R.attr.normalTextGreen, typedValue, true);
        greenColor = typedValue.data;

        theme.resolveAttribute(R.attr.normalText, typedValue, true);
        textColor = typedValue.data;

        theme.resolveAttribute(R.attr.normalTextBlue, typedValue, true);
        blueColor = typedValue.data;
    }

    /**
     * A new header view is inflated on every call and the recycled view argument is not used. Rows
     * that are StandingsItem get an empty header layout, and all others show the last-update time.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        View convertView;
        if (items.get(i) instanceof StandingsItem) {
            convertView = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.itemrender_topvoter_header_empty, null);
        } else {
            convertView = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.header_itemrender_topvoter, null);


            try {


                Long datetime = items.get(i).lastUpdated;
                Calendar cal = Calendar.getInstance();
                // lastUpdated holds seconds; multiplying by 1000 gives the milliseconds Calendar
                // expects. A null value throws, is logged, and leaves the header text unset.
                cal.setTimeInMillis(datetime * 1000L);
                // Formats in the device's default time zone; for example, lastUpdated 86400 shown
                // in UTC gives 02/01/1970 00:00.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                String actualTime = sdf.format(cal.getTime());
                String header = context.getString(R.string.updated_at) + " " + actualTime;

                TextView headerView = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.lastupdate);
                headerView.setText(header);
                headerView.setY(FootballApplication.dpToPx(5));

            } catch (Exception ex) {
                Log.e(TAG, "error voters " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Rows sharing a sectionId share one header, and the sticky list starts a new header where
     * this id changes between neighbouring rows.
     */
    @Override
    public long getHeaderId(int i) {
        return items.get(i).sectionId;
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The position itself serves as the id, so ids follow position and not the row's content.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * StandingsItem is tested first, so it maps to ordinal 0, any other StandingsBase maps to
     * ordinal 1, and anything else maps to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof StandingsItem) {
            return ItemType.TOP_VOTER_ITEM_ME.ordinal();
        }
        if (items.get(position) instanceof StandingsBase) {
            return ItemType.TOP_VOTER_ITEM.ordinal();
        }
        return 0;
    }

    /**
     * Clamps the section into range before indexing. With positions 0,2,5, section 7 becomes 2 and
     * returns 5, and section -1 becomes 0 and returns 0. With no sections the index ends at -1 and
     * the array access throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getPositionForSection(int section) {
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * Returns the index just before the first section start that lies past the position. With
     * positions 0,2,5, position 3 stops at index 2 and returns 1, and position 7 passes every
     * start and returns 2. A negative position returns -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    /**
     * Returns the same array the adapter keeps, not a copy.
     */
    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * TopVoterAdapter ViewHolder
     */
    private static class ViewHolder {
        public TextView username;
        public TextView points;
        public TextView rank;
        public TextView hits;
        public TextView ratio;
        public TextView misses;
        public ImageView country;
        public ImageView userImage;
    }

    /**
     * A recycled row reuses the ViewHolder stored in its tag, while a new row is inflated and has
     * its child views looked up once. Any exception while binding is logged, and the view is
     * returned as far as it was bound, or null if inflation itself failed.
     */
    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {
        View convertView = view;
        try {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.itemrender_bravovik, null);
                holder = new ViewHolder();
                holder.username = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.username);
                holder.rank = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.rank);
                holder.userImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.userimage);
                holder.points = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.points);
                holder.hits = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.hits);
                holder.misses = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.misses);
                holder.country = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.country);
                holder.ratio = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.ratio);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            StandingsBase matchu = (StandingsBase) items.get(i);

            // Both branches set all five typefaces because a recycled row may still carry the bold
            // style from the current user's row.
            if (matchu.currentUser) {
                holder.rank.setTypeface(null, Typeface.BOLD);
                holder.username.setTypeface(null, Typeface.BOLD);
                holder.points.setTypeface(null, Typeface.BOLD);
                holder.hits.setTypeface(null, Typeface.BOLD);
                holder.misses.setTypeface(null, Typeface.BOLD);

            } else {
                holder.rank.setTypeface(null, Typeface.NORMAL);
                holder.username.setTypeface(null, Typeface.NORMAL);
                holder.points.setTypeface(null, Typeface.NORMAL);
                holder.hits.setTypeface(null, Typeface.NORMAL);
                holder.misses.setTypeface(null, Typeface.NORMAL);
            }


            // A null country throws here, so the outer catch returns the row with only its
            // typefaces updated.
            new Locale("", matchu.country.toUpperCase());

            holder.country.setVisibility(View.VISIBLE);


            // Clearing first cancels any Glide load still pending for a recycled row, so that load
            // cannot replace the placeholder.
            if (!TextUtils.isEmpty(matchu.imageUrl)) {
                Glide.with(context).load(matchu.imageUrl).into(holder.userImage);
            } else {
                Glide.with(context).clear(holder.userImage);
                holder.userImage.setImageResource(R.drawable.no_player);
            }


            // String concatenation turns a null field into the text "null" instead of failing.
            holder.rank.setText(matchu.rank+"");
            holder.hits.setText(matchu.hits+"");
            holder.misses.setText(matchu.misses+"");

            try {
                // Rounds to two places and picks the colour from the rounded value. Examples: hits
                // 9 and misses 5 give 1.8, blue; 8 and 5 give 1.6, green; 3 and 2 give 1.5, normal
                // text; 7 and 3 give 2.33, blue. Non-numeric counts throw NumberFormatException,
                // which is logged, and the ratio keeps the text and colour the recycled row
                // already had.
                boolean okBetween = Integer.parseInt(matchu.hits) >= 0 && Integer.parseInt(matchu.misses) > 0;
                if (okBetween) {
                    double ratio = Double.parseDouble(matchu.hits) / Double.parseDouble(matchu.misses);
                    ratio = Math.round(ratio * 100.0) / 100.0;
                    holder.ratio.setText("" + ratio);
                    if(ratio >= 1.8){
                        holder.ratio.setTextColor(blueColor);
                    }else if (ratio > 1.5){
                        holder.ratio.setTextColor(greenColor);
                    }else{
                        holder.ratio.setTextColor(textColor);
                    }
                }else{
                    // A negative count or zero misses clears the ratio text and resets the colour.
                    holder.ratio.setText("");
                    holder.ratio.setTextColor(textColor);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage());

            }


            // A null or empty username falls back to "user #" plus id.
            if (TextUtils.isEmpty(matchu.username)) {
                holder.username.setText("user #" + matchu.id);
            } else {
                holder.username.setText(matchu.username);
            }

            holder.points.setText(matchu.points);

            return convertView;
        } catch (Exception ex) {
            // Catches anything thrown above, including a null row or a failed cast.
            Log.e(TAG, "error " + ex);
            return convertView;
        }
    }


}
