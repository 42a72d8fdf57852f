/*
 * Turns a mixed list of PlayerData and PlayerCareer objects into rows for a sticky-header list
 * that also supports section indexing. The constructor computes, once, where each section starts
 * and what it is called, from the items' sectionId values. getItemViewType sorts each item by its
 * class, and that choice drives both getView and getHeaderView. PlayerData rows show profile
 * fields plus flag, portrait and team images loaded with Glide. PlayerCareer rows show one line of
 * career stats plus a team badge. The section arrays are not rebuilt later, so they describe the
 * list as it was when the adapter was built.
 */
package ui.playerinfo;

import app.fixtures.PlayerData;
import app.fixtures.PlayerCareer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import com.melvibex.football.base.application.FootballActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import melvibex.soccer_gen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * List adapter that renders a player's info row and career rows, grouped into sections with headers.
 */

public class PlayerInfoAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Tag used only when a birthdate string cannot be parsed.
     */
    private static String logTag = "playerinfoadapter";
    private final Context context;
    /**
     * The ordinals of these constants are the view type ids returned by getItemViewType, and
     * getViewTypeCount returns how many constants there are.
     */
    public enum ViewType {
        PLAYER_INFO,
        PLAYER_STATS
    }

    private LayoutInflater inflater;
    /**
     * Holds PlayerData and PlayerCareer objects. An item of any other class gets view type 0 and
     * header id -1.
     */
    private ArrayList items;
    /**
     * Set to the item at the position getView is binding, overwritten on each PlayerData row.
     */
    private PlayerData playerInfo;
    private PlayerCareer playerCareer;
    /**
     * Output format for the birthdate shown in the info row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Input format for the stored birthdate, created again before each parse in getView.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");
    /**
     * Ascending indices into items where each section begins, built by buildSectionPositions.
     */
    private int[] sectionPositions;
    /**
     * One title per section, with the same length as sectionPositions, returned by getSections.
     */
    private String[] sectionTitles;

    /**
     * Caches the views of a career row so a recycled row can be rebound without further
     * findViewById calls. It is stored as the row's tag.
     */
    private static class StatsHolder {
        public TextView seasonText;
        public TextView teamText;
        public ImageView teamImage;
        public TextView leagueText;
        public TextView goalsText;
        public TextView yellowCardText;
        public TextView subInText;
        public TextView subOutText;
        public TextView lineupsText;
        public TextView minutesText;
        public TextView benchText;
        public TextView redCardText;
    }

    /**
     * Same caching role as StatsHolder, for the single player-info row layout.
     */
    public class InfoHolder {
        TextView marketValueText;
        TextView positionText;
        TextView weightText;
        TextView heightText;
        TextView teamText;
        ImageView teamImage;
        TextView birthdateText;
        TextView birthplaceText;
        TextView nationalityText;
        TextView ageText;
        ImageView countryImage;
        ImageView playerImage;
    }

    /**
     * Header holder for PLAYER_INFO rows, whose title is shrunk to zero height.
     */
    public class SimpleTitleHolder {
        TextView title;
    }

    /**
     * Header holder for PLAYER_STATS rows, whose title view keeps the text from its layout.
     */
    public class TitleHolder {
        TextView title;
    }

    /**
     * These initial instances are replaced by new ones on every getHeaderView call.
     */
    SimpleTitleHolder simpleTitleHolder = new SimpleTitleHolder();
    TitleHolder titleHolder = new TitleHolder();


    /**
     * The inflater is taken from the system service so rows and headers can be inflated from
     * layout resources.
     */
    public PlayerInfoAdapter(Context context, ArrayList items) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        // Positions must be built before titles, because buildSectionTitles sizes its array from
        // sectionPositions.
        this.sectionPositions = buildSectionPositions();
        this.sectionTitles = buildSectionTitles();
    }

    // A new section starts wherever the section id changes from the previous item.
    private int[] buildSectionPositions() {
        // Example: items with sectionIds 1, 2, 2, 3 give positions 0, 1, 3. The -1 start value
        // makes the first PlayerData or PlayerCareer item always open a section, and items of
        // other classes neither add a position nor change lastLine.
        ArrayList<Integer> positions = new ArrayList<Integer>();
        int lastLine = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof PlayerData) {
                if (lastLine == -1 || (((PlayerData) items.get(i)).sectionId != lastLine)) {
                    positions.add(i);
                }
                lastLine = ((PlayerData) items.get(i)).sectionId;
            } else if (items.get(i) instanceof PlayerCareer) {
                if (lastLine == -1 || (((PlayerCareer) items.get(i)).sectionId != lastLine)) {
                    positions.add(i);
                }
                lastLine = ((PlayerCareer) items.get(i)).sectionId;
            }
        }
        // Copies the boxed Integers into a plain int array for the SectionIndexer methods.
        int[] positionsAsInts = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            positionsAsInts[i] = positions.get(i);
        }
        return positionsAsInts;
    }

    private String[] buildSectionTitles() {
        // Title i depends on the class of items.get(i): PlayerCareer gets the passport string and
        // PlayerData gets the career string. An item of any other class leaves null in that slot.
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            if (items.get(i) instanceof PlayerCareer) {
                titles[i] = context.getResources().getString(R.string.passport);
            } else if (items.get(i) instanceof PlayerData) {
                titles[i] = context.getResources().getString(R.string.career);
            }
        }
        return titles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // convertView is returned unchanged only when the item is of neither class. Both branches
        // inflate a new header view on every call.
        View headerView = convertView;
        if (getItemViewType(position) == ViewType.PLAYER_INFO.ordinal()) {
            headerView = inflater.inflate(melvibex.soccer_gen.feature_player.R.layout.itemrender_playerinfo_career_title_simple, null);
            simpleTitleHolder = new SimpleTitleHolder();
            simpleTitleHolder.title = (TextView) headerView.findViewById(melvibex.soccer_gen.feature_player.R.id.title);
            // Clearing the text and setting the height to 0 makes the header of a player-info
            // section take no visible space.
            simpleTitleHolder.title.setText("");
            ViewGroup.LayoutParams params = simpleTitleHolder.title.getLayoutParams();
            params.height = 0;
            simpleTitleHolder.title.setLayoutParams(params);

            headerView.setTag(simpleTitleHolder);
        } else if (getItemViewType(position) == ViewType.PLAYER_STATS.ordinal()) {
            // The stats header title is looked up but no text is set here, so it shows whatever
            // its layout defines.
            titleHolder = new TitleHolder();
            headerView = inflater.inflate(melvibex.soccer_gen.feature_player.R.layout.itemrender_playerinfo_career_title, null);
            titleHolder.title = (TextView) headerView.findViewById(melvibex.soccer_gen.feature_player.R.id.title);
            headerView.setTag(titleHolder);
        }
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders puts consecutive rows with equal ids under one header. Using sectionId
        // here keeps the headers in step with the sections from buildSectionPositions.
        if (items.get(position) instanceof PlayerData) {
            return ((PlayerData) items.get(position)).sectionId;
        }

        if (items.get(position) instanceof PlayerCareer) {
            return ((PlayerCareer) items.get(position)).sectionId;
        }

        return -1;

    }

    @Override
    public int getCount() {
        // One row per item, with no extra rows for headers, which the sticky-header list draws on
        // its own.
        int size = this.items.size();
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the object at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two with the current enum, so the list keeps separate recycle pools for info and career
        // rows.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        if (items.get(position) instanceof PlayerData) {
            return ViewType.PLAYER_INFO.ordinal();
        }

        if (items.get(position) instanceof PlayerCareer) {
            return ViewType.PLAYER_STATS.ordinal();
        }

        // Fallback 0 is the same value as PLAYER_INFO.ordinal().
        return 0;

    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps out-of-range sections to the nearest end. Example: with 3 sections, section 5
        // becomes 2 and section -1 becomes 0.
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear scan for the first section starting after the position. Example: starts 0, 1, 3
        // and position 2 stop at i = 2 and return 1. Position 5 finds no larger start and falls
        // through to 2.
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

        // homeType is this row's type, compared with the two enum ordinals held in scoreType
        // (info) and newsType (stats).
        int homeType = getItemViewType(position);
        int scoreType = ViewType.PLAYER_INFO.ordinal();
        int newsType = ViewType.PLAYER_STATS.ordinal();

        // These fresh holders are used only when a new row is inflated. A recycled row replaces
        // them with the holder kept in its tag.
        InfoHolder h = new InfoHolder();
        StatsHolder statsHolder = new StatsHolder();
        View row = convertView;
        if (homeType == scoreType) {


            // Inflate and look up views only when no recycled view is given. Because there is one
            // pool per view type, a recycled view here was built from the info layout and carries
            // an InfoHolder tag.
            if (row == null) {
                row = inflater.inflate(melvibex.soccer_gen.feature_player.R.layout.itemrender_playerinfo, null);
                h.ageText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_age);
                h.nationalityText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_nationality);
                h.birthplaceText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_birthplace);
                h.birthdateText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_birthdate);
                h.teamText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_team);
                h.heightText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_height);
                h.weightText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_weight);
                h.positionText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_position);
                h.marketValueText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.market_value);
                h.playerImage = (ImageView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_image);
                h.countryImage = (ImageView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_country_image);
                h.teamImage = (ImageView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_team_image);

                row.setTag(h);
            } else {
                h = (InfoHolder) row.getTag();
            }

            playerInfo = (PlayerData) items.get(position);

            // The flag and portrait options show no placeholder while loading, while the team
            // badge options use the small team placeholder.
            RequestOptions flagOptionos = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH);

            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_team_small)
                    .priority(Priority.HIGH);


            // Flag file name is the player's country in lower case. The imageVersion query
            // parameter is appended to each image URL.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/flags/" + playerInfo.country.toLowerCase() +
                            ".png?v=" + FootballActivity.imageVersion)
                    .apply(flagOptionos)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(h.countryImage);


            // The portrait URL is built from imagePreFolder followed by the player id.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + playerInfo.id +
                            ".png?v=" + FootballActivity.imageVersion)
                    .apply(options)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(h.playerImage);

            // The team badge comes from the same teams_gs path and file name pattern that career
            // rows use.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" +
                            FootballActivity.imagePreFolder + playerInfo.teamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(h.teamImage);


            // A null age hides the age value and also the labels for nationality, birthplace,
            // team, height, weight and position. Each of those values stays visible unless its own
            // field is null below.
            if (playerInfo.age != null) {
                h.ageText.setText(playerInfo.age);
            } else {
                h.ageText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_age_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_nationality_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_birthplace_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_team_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_height_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_weight_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_position_label).setVisibility(View.GONE);
            }

            // Market value and its label are hidden together, the value looked up by id, not
            // through the holder.
            if (playerInfo.marketValue != null) {
                h.marketValueText.setText(playerInfo.marketValue);
            } else {
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_marketvalue_label).setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.market_value).setVisibility(View.GONE);
            }


            // Each of the checks below sets the text when present, and otherwise hides both the
            // value and its label.
            if (playerInfo.nationality != null) {
                h.nationalityText.setText(playerInfo.nationality);
            } else {
                h.nationalityText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_nationality_label).setVisibility(View.GONE);
            }

            if (playerInfo.birthplace != null) {
                h.birthplaceText.setText(playerInfo.birthplace);
            } else {
                h.birthplaceText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_birthplace_label).setVisibility(View.GONE);
            }

            if (playerInfo.position != null) {
                h.positionText.setText(playerInfo.position);
            } else {
                h.positionText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_position_label).setVisibility(View.GONE);
            }

            if (playerInfo.team != null) {
                h.teamText.setText(playerInfo.team);
            } else {
                h.teamText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_team_label).setVisibility(View.GONE);
            }

            if (playerInfo.height != null) {
                h.heightText.setText(playerInfo.height);
            } else {
                h.heightText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_height_label).setVisibility(View.GONE);
            }

            if (playerInfo.weight != null) {
                h.weightText.setText(playerInfo.weight);
            } else {
                h.weightText.setVisibility(View.GONE);
                row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_weight_label).setVisibility(View.GONE);
            }

            // A null birthdate leaves the birthdate text as it is in the layout or recycled row.
            if (playerInfo.birthdate != null) {

                try {
                    // The stored form is parsed as a two-digit year and shown with four digits.
                    // SimpleDateFormat places a two-digit year within 80 years before and 20 years
                    // after the time this format object is created.
                    shortDateFormat = new SimpleDateFormat("dd/MM/yy");
                    Date shortDate = shortDateFormat.parse(playerInfo.birthdate);
                    dateFormat.format(shortDate);
                    h.birthdateText.setText(" (" + dateFormat.format(shortDate) + ") ");
                } catch (Exception e) {
                    Log.e(logTag, "error parsing date " + e.getMessage());
                    // If parsing fails, the raw birthdate string is shown in the same parentheses
                    // and spacing as a parsed date.
                    h.birthdateText.setText(" (" + playerInfo.birthdate + ") ");
                }
            }

        } else if (homeType == newsType) {

            if (row == null) {
                // Same inflate-once pattern as the info row, with the career layout and a
                // StatsHolder tag.
                row = inflater.inflate(melvibex.soccer_gen.feature_player.R.layout.itemrender_playerinfo_career, null);
                statsHolder.teamImage = (ImageView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.team_image);
                statsHolder.leagueText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerleague);
                statsHolder.seasonText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.player_career_season);
                statsHolder.redCardText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerredcard);
                statsHolder.yellowCardText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playeryellowcard);
                statsHolder.teamText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerteam);
                statsHolder.goalsText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playergoals);
                statsHolder.benchText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerbench);
                statsHolder.lineupsText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerlineups);
                statsHolder.subOutText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playersubout);
                statsHolder.subInText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playersubin);
                statsHolder.minutesText = (TextView) row.findViewById(melvibex.soccer_gen.feature_player.R.id.playerminutes);

                row.setTag(statsHolder);
            } else {
                statsHolder = (StatsHolder) row.getTag();
            }

            playerCareer = (PlayerCareer) items.get(position);

            // Career values are shown as given, with no formatting or null checks.
            statsHolder.leagueText.setText(playerCareer.league);
            statsHolder.seasonText.setText(playerCareer.season);
            statsHolder.redCardText.setText(playerCareer.redCards);
            statsHolder.yellowCardText.setText(playerCareer.yellowCards);
            statsHolder.teamText.setText(playerCareer.team);
            statsHolder.goalsText.setText(playerCareer.goals);
            statsHolder.benchText.setText(playerCareer.bench);
            statsHolder.lineupsText.setText(playerCareer.lineups);
            statsHolder.subOutText.setText(playerCareer.subOut);
            statsHolder.subInText.setText(playerCareer.subIn);
            statsHolder.minutesText.setText(playerCareer.minutes);

            // The badge shows the small team placeholder until the image has loaded.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_team_small)
                    .priority(Priority.HIGH);


            // The badge URL follows the same pattern as the info row's team image, keyed by the
            // career entry's teamId.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" +
                            FootballActivity.imagePreFolder + playerCareer.teamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(requestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(statsHolder.teamImage);
        }

        // Every type value from getItemViewType matches one of the two branches, so this is the
        // row inflated or recycled above.
        return row;
    }

}
