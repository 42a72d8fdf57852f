/*
 * Backs a sticky-header list that mixes two kinds of rows: RankedItem rows show a match, the
 * picked outcome and, once selected, the score with a green or red background; StandingsBase rows
 * show an image with hit and miss counts. getItemViewType picks the layout and the branch for both
 * getView and getHeaderView. The constructor resolves the theme colours and computes section start
 * positions and labels once. It groups runs of equal ids, the same ids getHeaderId returns. Those
 * arrays are only built there, so later changes to the list are not reflected in the section
 * index.
 */
package app.bravovik;

import app.fixtures.RankedItem;
import app.fixtures.StandingsBase;

import app.util.MatchUtil;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.bumptech.glide.request.RequestOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BravoVikAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Mixed list of RankedItem and StandingsBase; items of any other type are skipped by the
     * section computation and get header id -1.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Ascending positions where a new run of ids begins; an id that reappears after a different id
     * starts a fresh section.
     */
    private int[] sectionStarts;
    /**
     * Parallel to sectionStarts: entry i labels the section starting at sectionStarts[i].
     */
    private String[] sectionLabels;
    private final FootballActivity context;
    private static String TAG = "topvotersadapter";
    /**
     * Raw colour values read from the theme; if resolving throws, these stay 0.
     */
    int colorGreen;
    int colorRed;
    /**
     * A resource id, not a colour, because getView passes it to setBackgroundResource.
     */
    int itemBackground;

    /**
     * The ordinals 0 and 1 are the values getItemViewType returns and the switch cases in getView
     * and getHeaderView match on.
     */
    public enum ViewType{
        USER_INFO, MATCH_INFO,
    }

    /**
     * Used by both header kinds, since both inflate the same layout, so a recycled header of
     * either kind can be rebound.
     */
    public class HeaderViewHolder {
        LinearLayout itemContainer;
        TextView dateText;
    }

    /**
     * Order matters: items must be assigned before computeSectionStarts reads it, and
     * sectionStarts must exist before computeSectionLabels indexes through it.
     */
    public BravoVikAdapter(FootballActivity context, ArrayList items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        this.sectionStarts = computeSectionStarts();
        this.sectionLabels = computeSectionLabels();

        try {
            TypedValue tv = new TypedValue();
            Resources.Theme theme = context.getTheme();

            // The same TypedValue is reused; each result is copied out before the next
            // resolveAttribute overwrites it.
            theme.resolveAttribute(R.attr.backgroundGreen, tv, true);
            int green = tv.data;
            colorGreen = green;

            theme.resolveAttribute(R.attr.backgroundRed, tv, true);
            int red = tv.data;
            colorRed = red;

            theme.resolveAttribute(R.attr.listItemBackground, tv, true);
            int c = tv.resourceId;
            itemBackground = c;
        } catch (Exception e) {

        }
    }

    /**
     * Walks the list once, adding a position whenever the id differs from the previous counted
     * item; e.g. ids 5,5,7,5 at positions 0–3 give starts 0,2,3. Items of other types are skipped
     * without resetting previousSection, so 5, other, 5 stays one section. Because -1 doubles as
     * the "nothing yet" marker, an actual id of -1 starts a new section on every such item.
     */
    private int[] computeSectionStarts() {
        ArrayList<Integer> starts = new ArrayList<>();
        int previousSection = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RankedItem) {
                RankedItem fixture = (RankedItem) items.get(i);
                if (previousSection == -1 || fixture.uniqueId != previousSection) {
                    starts.add(i);
                }
                previousSection = fixture.uniqueId;
            } else if (items.get(i) instanceof StandingsBase) {
                StandingsBase base = (StandingsBase) items.get(i);
                if (previousSection == -1 || base.sectionId != previousSection) {
                    starts.add(i);
                }
                previousSection = base.sectionId;
            }
        }

        // Unboxes into a primitive array for the SectionIndexer lookups.
        int[] result = new int[starts.size()];
        for (int i = 0; i < starts.size(); i++) {
            result[i] = (Integer) starts.get(i);
        }
        return result;
    }

    /**
     * Each start position points at a RankedItem or StandingsBase, so every label is set: the
     * league name for a match section, or the shared stats string for a standings section.
     */
    private String[] computeSectionLabels() {
        String[] result = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            // label each section by the item where it starts
            Object first = items.get(sectionStarts[i]);
            if (first instanceof RankedItem) {
                result[i]  = ((RankedItem) first).leagueName;
            } else if (first instanceof StandingsBase) {
                result[i] = context.getResources().getString(R.string.stats);
            }
        }
        return result;
    }

    @Override
    public View getHeaderView(int position, View viewIn, ViewGroup parent) {
        View result = viewIn;

        switch (getItemViewType(position)) {
            case 0: {
                // user info header
                HeaderViewHolder holder;
                if (result == null) {
                    result = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.header_top_voter_match, null);
                    holder = new HeaderViewHolder();
                    holder.dateText = (TextView) result.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.date);
                    holder.itemContainer = (LinearLayout) result.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.item_container);
                    result.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) result.getTag();
                }

                holder.dateText.setText("");
                try {
                    ViewGroup.LayoutParams params = holder.dateText.getLayoutParams();
                    params.height = 0;
                    holder.dateText.setLayoutParams(params);
                } catch (Exception e) {
                    Log.e(TAG, "error layoutparam " + e.getMessage());
                }
                break;
            }
            case 1: {
                // match info header
                HeaderViewHolder holder;
                if (result == null) {
                    result = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.header_top_voter_match, null);
                    holder = new HeaderViewHolder();
                    holder.dateText = (TextView) result.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.date);
                    holder.itemContainer = (LinearLayout) result.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.item_container);
                    result.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) result.getTag();
                }

                // The date and league come from the item at the given position.
                RankedItem item = (RankedItem) items.get(position);
                holder.dateText.setText(MatchUtil.formatLocalDate(item.leagueName, item.date));
                try {
                    ViewGroup.LayoutParams params = holder.dateText.getLayoutParams();
                    // 32dp converted to pixels so the header keeps the same physical height across
                    // screen densities.
                    params.height = (int) FootballApplication.dpToPx(32f);
                    holder.dateText.setLayoutParams(params);
                } catch (Exception e) {
                    Log.e(TAG, "error layoutparam 2 " + e.getMessage());
                }
                break;
            }
        }

        return result;
    }

    @Override
    public long getHeaderId(int position) {
        if (items.get(position) instanceof RankedItem) {
            return ((RankedItem) items.get(position)).uniqueId;
        } else if (items.get(position) instanceof StandingsBase) {
            return ((StandingsBase) items.get(position)).sectionId;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof RankedItem) {
            return ViewType.MATCH_INFO.ordinal();
        } else if (items.get(position) instanceof StandingsBase) {
            return ViewType.USER_INFO.ordinal();
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionIndex >= sectionStarts.length) {
            sectionIndex = sectionStarts.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionStarts[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < sectionStarts.length; i++) {
            if (position < sectionStarts[i]) {
                return i - 1;
            }
        }
        return sectionStarts.length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 0: {
                // user info view
                UserViewHolder holder;
                // Reusing v without a type check relies on the list passing back only a view of
                // the same type, which getViewTypeCount makes possible.
                if (v == null) {
                    v = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.itemrender_uservotes_user, null);
                    holder = new UserViewHolder();
                    holder.playerImage = (ImageView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.player_image);
                    holder.rightVotes = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.right);
                    holder.wrongVotes = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.wrong);
                    v.setTag(holder);
                } else {
                    holder = (UserViewHolder) v.getTag();
                }

                StandingsBase item = (StandingsBase) items.get(position);
                holder.rightVotes.setText(item.hits);
                holder.wrongVotes.setText(item.misses);

                // Clearing the pending Glide request first stops an earlier load for this recycled
                // ImageView from replacing the fallback drawable later.
                if (TextUtils.isEmpty(item.imageUrl)) {
                    Glide.with(context).clear(holder.playerImage);
                    holder.playerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.no_player));
                } else {
                    // Placeholder shows while loading; fitCenter scales the image to fit inside
                    // the view.
                    RequestOptions options = new RequestOptions()
                            .fitCenter()
                            .placeholder(R.drawable.placeholder_player)
                            .priority(Priority.HIGH);

                    Glide
                            .with(context)
                            .load(item.imageUrl)
                            .apply(options)
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(holder.playerImage);
                }
                break;
            }
            case 1: {
                // match info view
                MatchViewHolder holder;
                if (v == null) {
                    holder = new MatchViewHolder();

                    v = inflater.inflate(melvibex.soccer_gen.feature_bravovik.R.layout.itemrender_uservotes_match_future, null);
                    holder.container = v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.container);
                    holder.scoreTime = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.scoretime);
                    holder.awayName = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.away);
                    holder.homeName = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.home);
                    holder.statusView = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.statusgreen2);
                    holder.fixtureDate = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.fixture_date);
                    holder.fixtureLeague = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.fixture_league);
                    holder.votedForHome = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.voted_for_home);
                    holder.votedForDraw = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.voted_for_draw);
                    holder.votedForAway = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.voted_for_away);
                    holder.scoreHome = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.scorehome);
                    holder.scoreAway = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.scoreaway);
                    holder.scoreDraw = (TextView) v.findViewById(melvibex.soccer_gen.feature_bravovik.R.id.scoredraw);
                    v.setTag(holder);
                } else {
                    holder = (MatchViewHolder) v.getTag();
                }

                RankedItem item = (RankedItem) items.get(position);

                holder.homeName.setText(item.localTeam);
                holder.awayName.setText(item.visitorTeam);
                // All three markers are hidden first because a recycled row keeps the visibility
                // of its last binding; INVISIBLE keeps their layout space.
                holder.votedForHome.setVisibility(View.INVISIBLE);
                holder.votedForDraw.setVisibility(View.INVISIBLE);
                holder.votedForAway.setVisibility(View.INVISIBLE);

                // "0" shows the home marker, "2" the draw marker and "1" the away marker; any
                // other label leaves all three hidden.
                if (item.label.equals("0")) {
                    holder.votedForHome.setVisibility(View.VISIBLE);
                } else if (item.label.equals("2")) {
                    holder.votedForDraw.setVisibility(View.VISIBLE);
                } else if (item.label.equals("1")) {
                    holder.votedForAway.setVisibility(View.VISIBLE);
                }

                // Unselected rows get the theme list background and blank scores, undoing any
                // colour or score left by a recycled row.
                if (item.selected == false) {

                    holder.container.setBackgroundResource(itemBackground);

                    try {
                        holder.scoreHome.setText("");
                        holder.scoreAway.setText("");
                    } catch (Exception e) {
                        Log.e(TAG, "is not finished error " + e.getMessage());
                    }

                } else {

                    // Green when the label matches the outcome the scores give: a home win with
                    // "0", an away win with "1", a level score with "2". Anything else is red,
                    // e.g. 2–1 with label "1".
                    if ((item.homeScore > item.awayScore) && (item.label.equals("0"))) {
                        holder.container.setBackgroundColor(colorGreen);
                        holder.homeName.setText(item.localTeam);
                    } else if ( (item.homeScore < item.awayScore) && (item.label.equals("1"))) {
                        holder.homeName.setText(item.localTeam);
                        holder.container.setBackgroundColor(colorGreen);
                    } else if ((item.homeScore == item.awayScore) && (item.label.equals("2"))) {
                        holder.homeName.setText(item.localTeam);
                        holder.container.setBackgroundColor(colorGreen);
                    }
                    else {
                        holder.homeName.setText(item.localTeam);
                        holder.container.setBackgroundColor(colorRed);
                    }

                    try {
                        // Concatenating with "" turns the scores into text; "-" fills the middle
                        // slot between them.
                        holder.scoreHome.setText("" + item.homeScore);
                        holder.scoreAway.setText("" + item.awayScore);
                        holder.scoreDraw.setText("-");
                    } catch (Exception e) {
                        Log.e(TAG, "is finished error " + e.getMessage());
                    }
                }
                break;
            }
        }

        return v;
    }

    @Override
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    /**
     * Caches the lookups done once per inflated match row so rebinding skips findViewById.
     */
    private static class MatchViewHolder {
        public TextView fixtureDate;
        public TextView fixtureLeague;
        public TextView awayName;
        public TextView scoreTime;
        public TextView votedForHome;
        public TextView votedForAway;
        public TextView votedForDraw;
        public TextView homeName;
        public TextView statusView;
        public TextView scoreHome;
        public TextView scoreAway;
        public TextView scoreDraw;
        public View container;
    }

    /**
     * Caches the image and count views of a standings row for reuse on recycling.
     */
    public class UserViewHolder {
        public ImageView playerImage;
        public TextView rightVotes;
        public TextView wrongVotes;
    }
}
