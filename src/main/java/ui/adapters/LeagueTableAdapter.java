/*
 * Binds league table rows to a sticky-header list with fast-scroll sections. There is one section
 * and one header for each run of equal groupIndex. The constructor builds the section starts and
 * titles from the row list once and resolves theme colours, so later changes to the list are not
 * reflected in the sections. getHeaderView shows each group's title and round, or hides
 * placeholder groups. getView fills one standings row: the logo, the rank with a movement arrow
 * and an optional tinted background, the team name coloured by live state, and the numeric
 * columns.
 */
package ui.adapters;

import app.fixtures.TableRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.AdManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class LeagueTableAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater inflater;
    private ArrayList rows;
    /**
     * The activity serves as the inflater source, the theme source and the Glide context for logo
     * loads.
     */
    private final FootballActivity context;
    private LayoutInflater rowInflater;
    /**
     * Used only to turn each group's groupTitle into the title of its fast-scroll section.
     */
    private AdManager decoder = new AdManager();
    /**
     * Stores the resolved resource id for the attribute, not a colour value, unlike the two colour
     * fields below.
     */
    private int highlightColor;
    private int greenTextColor;
    private int normalTextColor;

    private int[] sectionPositions;
    private String[] sectionTitles;

    public LeagueTableAdapter(FootballActivity context, ArrayList rows) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rows = rows;
        this.context = context;
        rowInflater = LayoutInflater.from(context);
        sectionPositions = buildSectionPositions();
        sectionTitles = buildSectionTitles();
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.listItemBackground, typedValue, true);
            highlightColor = typedValue.resourceId;
            theme.resolveAttribute(R.attr.normalTextGreen, typedValue, true);
            greenTextColor = typedValue.data;
            theme.resolveAttribute(R.attr.normalText, typedValue, true);
            normalTextColor = typedValue.data;
        } catch (Exception e) {
        }
    }

    /**
     * Records the index where each run of equal groupIndex begins. For example, groups [0, 0, 1,
     * 1, 1] give [0, 2]. Only neighbours are compared, so rows must already be grouped. -1 is the
     * starting sentinel, so a row whose groupIndex is -1 always opens its own section.
     */
    private int[] buildSectionPositions() {
        ArrayList positions = new ArrayList();
        int lastGroupId = -1;
        for (int i = 0; i < rows.size(); i++) {
            TableRow row = (TableRow) rows.get(i);
            if (lastGroupId == -1 || row.groupIndex != lastGroupId) {
                positions.add(i);
            }
            lastGroupId = row.groupIndex;
        }
        int[] result = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            result[i] = ((Integer) positions.get(i)).intValue();
        }
        return result;
    }

    /**
     * Section titles come from each group's first row, passed through getCountryName.
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            TableRow row = (TableRow) rows.get(sectionPositions[i]);
            titles[i] = decoder.getCountryName(row.groupTitle);
        }
        return titles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TableGroupHolder holder;
        if (convertView == null) {
            holder = new TableGroupHolder();
            // Headers are inflated with a null root, so the layout's root layout parameters are
            // not applied from a parent.
            convertView = inflater.inflate(melvibex.soccer_gen.feature_league.R.layout.header_league_table_group, (ViewGroup) null);
            holder.teamName = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.teamname);
            holder.tableContainer = (LinearLayout) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.table_container);
            convertView.setTag(holder);
        } else {
            holder = (TableGroupHolder) convertView.getTag();
        }
        TableRow row = (TableRow) rows.get(position);
        // A group titled "fake" gets its header collapsed with GONE. Any other group sets the view
        // back to VISIBLE, because a recycled header may have been hidden before.
        if (row.groupTitle.equals("fake")) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The header shows the raw groupTitle and round, while the section titles pass
            // groupTitle through getCountryName.
            holder.teamName.setText(row.groupTitle + " - " + row.groupRound);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Headers are grouped by groupIndex, which is the same key the sections use. A run of rows
        // with groupIndex -1 still shares one header, even though each of those rows opens its own
        // section.
        return ((TableRow) rows.get(i)).groupIndex;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return rows.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Clamping works as in the fixtures list: an index past the end maps to the last section,
        // and a negative index maps to the first.
        if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Example: with starts [0, 3], position 2 returns 0 and position 4 returns 1.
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
    public View getView(int pos, View convertView, ViewGroup parent) {
        TableRowHolder holder;
        if (convertView == null) {
            convertView = (View) this.inflater.inflate(melvibex.soccer_gen.feature_league.R.layout.itemrender_table, null);
            holder = new TableRowHolder();
            holder.teamName = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.teamname);
            holder.rank = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.rank);
            holder.rankChangeImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.rank_change_image);
            holder.teamLogo = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.image);
            holder.matchPoints = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.matchpoints);
            holder.wins = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.totalwon);
            holder.draws = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.totaldraw);
            holder.losses = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.totallost);
            holder.goalsFor = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.totalgoalsfor);
            holder.goalDiff = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.goaldiff);
            holder.points = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.points);
            convertView.setTag(holder);
        } else {
            holder = (TableRowHolder) convertView.getTag();
        }
        TableRow row = (TableRow) rows.get(pos);

        RequestOptions logoRequestOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.placeholder_team_small)
                .priority(Priority.HIGH);

        // The gs id is used when present. Otherwise the logo is requested by swId from the
        // teams_sw folder.
        if (TextUtils.isEmpty(row.gsId)) {
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + row.swId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(logoRequestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.teamLogo);
        } else {
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + row.gsId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(logoRequestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.teamLogo);
        }

        holder.rank.setText(row.rank);
        // Live rows get the green theme colour, and all others get the normal text colour, so a
        // recycled row's colour is always reset.
        if (row.live == 1) {
            holder.teamName.setTextColor(greenTextColor);
        } else {
            holder.teamName.setTextColor(normalTextColor);
        }
        holder.teamName.setText(row.teamName);

        try {
            byte[] textBytes = row.teamName.getBytes();
            String decoded = new String(textBytes, "UTF-8");
            holder.teamName.setText(decoded);
        } catch (UnsupportedEncodingException e) {
        }

        holder.matchPoints.setText(row.matchPoints);
        holder.wins.setText(row.won);
        holder.draws.setText(row.drawn);
        holder.losses.setText(row.lost);
        holder.goalsFor.setText(row.goalsFor + "-" + row.goalsAgainst);
        holder.goalDiff.setText(row.goalDifference);
        holder.points.setText(row.points);
        // The arrow is made visible again on each bind, because the zero-change case below hides
        // it and views are recycled.
        holder.rankChangeImage.setVisibility(View.VISIBLE);

        // The sign of positionChange picks the arrow: negative shows down, positive shows up, and
        // zero hides the arrow.
        if (row.positionChange < 0) {
            holder.rankChangeImage.setImageResource(R.drawable.arrow_down);
        } else if (row.positionChange > 0) {
            holder.rankChangeImage.setImageResource(R.drawable.arrow_up);
        } else {
            holder.rankChangeImage.setVisibility(View.INVISIBLE);
        }

        // The rank background is tinted only when both color and description are set and color is
        // non-empty. The value 0xFFFFFF has a zero alpha byte, so the other branches leave no
        // visible colour. A colour that fails to parse leaves the background as it was.
        String colorHex = row.color;
        if (colorHex == null || row.description == null) {
            holder.rank.setBackgroundColor(0xFFFFFF);
        } else if (!TextUtils.isEmpty(colorHex)) {
            try {
                int parsedColor = Color.parseColor(colorHex);
                // Keeps the parsed red, green and blue but replaces the alpha with 179 of 255, so
                // the colour is drawn partly see-through.
                int tintedColor = Color.argb(179, Color.red(parsedColor), Color.green(parsedColor), Color.blue(parsedColor));
                holder.rank.setBackgroundColor(tintedColor);
            } catch (Exception e) {
            }
        } else {
            holder.rank.setBackgroundColor(0xFFFFFF);
        }
        return convertView;
    }

    class TableGroupHolder {
        public TextView teamName;
        public LinearLayout tableContainer;
    }

    private static class TableRowHolder {
        public TextView teamName;
        public TextView matchPoints;
        public TextView wins;
        public TextView draws;
        public TextView losses;
        public TextView goalsFor;
        public TextView goalDiff;
        public TextView points;
        public TextView rank;
        public ImageView rankChangeImage;
        public ImageView teamLogo;
    }
}
