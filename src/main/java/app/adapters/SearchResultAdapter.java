/*
 * Adapts a mixed list of CoachInfo, ScorerInfo and TransferInfo rows for a sticky-header list with
 * fast scroll. The constructor scans the list once to record where each run of equal group ids
 * starts, then derives one fast-scroll title per run. getHeaderId, getPositionForSection and
 * getSectionForPosition all work from those same group ids and arrays. getItemViewType maps each
 * row's class to a ResultType ordinal, and getView uses that ordinal to pick a holder class, set a
 * title and load a remote image with Glide.
 */
package app.adapters;

import app.fixtures.CoachInfo;
import app.fixtures.ScorerInfo;
import app.fixtures.TransferInfo;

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Grouped search results of three kinds: CoachInfo rows show as teams, ScorerInfo as leagues and
 * TransferInfo as players. Rows sharing a group id share one sticky header and one fast-scroll
 * section.
 */
public class SearchResultAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * Log tag shared by the error messages written in getView.
     */
    private static String TAG = "searchresultadapter";
    /**
     * Stays null when the constructor gets a null context; items is then also null, so getCount
     * reports 0.
     */
    private Context context = null;
    private LayoutInflater inflater;
    /**
     * Raw list of CoachInfo, ScorerInfo and TransferInfo objects; its order matters because
     * sections are built from runs of consecutive rows.
     */
    private ArrayList items;
    /**
     * Ascending list indices at which each section begins, indexed by section number.
     */
    private int[] sectionPositions;
    /**
     * One fast-scroll title per entry of sectionPositions, at the same index.
     */
    private String[] sectionTitles;

    /**
     * Positions must be built before titles, because buildSectionTitles reads sectionPositions.
     */
    public SearchResultAdapter(Context context, ArrayList items) {
        if (context == null) return;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.context = context;
        this.sectionPositions = buildSectionPositions();
        this.sectionTitles = buildSectionTitles();
    }

    /**
     * The ordinals 0, 1 and 2 serve as view type ids, so the order here fixes which id each row
     * class gets and getViewTypeCount returns 3.
     */
    public enum ResultType {TEAM, LEAGUE, PLAYER}

    // a new section starts wherever the group id changes
    private int[] buildSectionPositions() {
        // The compared key is age for CoachInfo, shirtNumber for ScorerInfo and fee for
        // TransferInfo, the same values getHeaderId returns, so sections line up with headers.
        // Example: keys 3, 3, 5, 5, 5, 3 give starts [0, 2, 5]. Rows of different classes with
        // equal keys stay in one section, and objects of other classes are skipped without
        // changing currentKey.
        ArrayList<Integer> sections = new ArrayList<Integer>();
        // -1 means no row has been seen yet, so a row whose own key is -1 always opens a new
        // section.
        int currentKey = -1;
        for (int i = 0; i < items.size(); i++) {
            if (this.items.get(i) instanceof CoachInfo) {
                if (currentKey == -1 || ((CoachInfo) this.items.get(i)).age != currentKey) {
                    sections.add(i);
                }
                currentKey = ((CoachInfo) this.items.get(i)).age;
            } else if (this.items.get(i) instanceof ScorerInfo) {
                if (currentKey == -1 || ((ScorerInfo) this.items.get(i)).shirtNumber != currentKey) {
                    sections.add(i);
                }
                currentKey = ((ScorerInfo) this.items.get(i)).shirtNumber;
            } else if (this.items.get(i) instanceof TransferInfo) {
                if (currentKey == -1 || ((TransferInfo) this.items.get(i)).fee != currentKey) {
                    sections.add(i);
                }
                currentKey = ((TransferInfo) this.items.get(i)).fee;
            }
        }
        // Copies the boxed indices into a primitive array for direct lookups by section number.
        int[] positions = new int[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            positions[i] = sections.get(i);
        }
        return positions;
    }

    private String[] buildSectionTitles() {
        // Each title is chosen by the class of the first row in its section: the teams or leagues
        // string, an empty string for TransferInfo, and null for any other class.
        String[] titles = new String[this.sectionPositions.length];
        for (int i = 0; i < this.sectionPositions.length; i++) {
            Object first = this.items.get(this.sectionPositions[i]);
            if (first instanceof CoachInfo) {
                titles[i] = this.context.getResources().getString(R.string.teams);
            } else if (first instanceof ScorerInfo) {
                titles[i] = this.context.getResources().getString(R.string.leagues);
            } else if (first instanceof TransferInfo) {
                titles[i] = "";
            }
        }
        return titles;
    }

    /**
     * Holds the header title view and is stored in the header view's tag so recycled headers skip
     * findViewById.
     */
    public class SearchHeaderHolder {
        TextView title;
    }

    /**
     * Rows that return equal ids share one sticky header; objects of any other class get -1.
     */
    @Override
    public long getHeaderId(int position) {
        if (this.items.get(position) instanceof CoachInfo) {
            return ((CoachInfo) this.items.get(position)).age;
        } else if (this.items.get(position) instanceof ScorerInfo) {
            return ((ScorerInfo) this.items.get(position)).shirtNumber;
        } else if (this.items.get(position) instanceof TransferInfo) {
            return ((TransferInfo) this.items.get(position)).fee;
        }
        return -1;
    }

    /**
     * Every row class gets the same searchresults text, so headers differ only in how rows are
     * grouped, not in their label.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SearchHeaderHolder holder = new SearchHeaderHolder();
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
            holder = new SearchHeaderHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (SearchHeaderHolder) convertView.getTag();
        }

        if (this.items.get(position) instanceof CoachInfo) {
            holder.title.setText(R.string.searchresults);
        } else if (this.items.get(position) instanceof ScorerInfo) {
            holder.title.setText(R.string.searchresults);
        } else if (this.items.get(position) instanceof TransferInfo) {
            holder.title.setText(R.string.searchresults);
        }
        return convertView;
    }

    /**
     * Guards the case where the constructor returned early and items was never set.
     */
    @Override
    public int getCount() {
        if (this.items == null) return 0;
        return this.items.size();
    }

    /**
     * Returns the position boxed as an Integer, not the row object.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any other class falls back to 0, the same id as TEAM.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.items.get(position) instanceof CoachInfo) return ResultType.TEAM.ordinal();
        else if (this.items.get(position) instanceof ScorerInfo) return ResultType.LEAGUE.ordinal();
        else if (this.items.get(position) instanceof TransferInfo) return ResultType.PLAYER.ordinal();
        return 0;
    }

    /**
     * Clamps out-of-range requests to the first or last section. Example: with starts [0, 2, 5],
     * section 7 becomes 2 and returns 5, and section -1 becomes 0 and returns 0.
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
     * Returns the last section whose start is at or before position. Example: with starts [0, 2,
     * 5], position 3 stops at i = 2 because 3 < 5 and returns 1; position 6 passes every start and
     * returns 2.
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

    /**
     * Returns the stored array itself, built once in the constructor.
     */
    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    /**
     * The list hands back a recycled convertView only for the same view type, which is why each
     * branch can cast the view's tag to its own holder class.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        int typeTeam = ResultType.TEAM.ordinal();
        int typeLeague = ResultType.LEAGUE.ordinal();
        int typePlayer = ResultType.PLAYER.ordinal();

        TeamHolder teamHolder = new TeamHolder();
        LeagueHolder leagueHolder = new LeagueHolder();
        PlayerHolder playerHolder = new PlayerHolder();

        // All three branches inflate the same row layout but keep separate holder classes, one per
        // view type.
        if (type == typeTeam) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.itemrender_searchresult_team, null);
                teamHolder.title = (TextView) convertView.findViewById(R.id.title);
                teamHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(teamHolder);
            } else {
                teamHolder = (TeamHolder) convertView.getTag();
            }
            CoachInfo team = (CoachInfo) this.items.get(position);
            // The country text comes from looking up team.team through the application's ad
            // manager.
            String country = FootballApplication.getInstance().adManager.getCountryName(team.team);

            try {
                teamHolder.title.setText(team.nationality + " - " + country);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_team_small).priority(Priority.HIGH);
                // The URL is imageHost + "/footapi/images/teams_gs/" + imagePreFolder + team.name
                // + "_small_rnd.png?v=" + imageVersion, so a new imageVersion yields a different
                // URL.
                Glide.with(this.context).load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + team.name + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(teamHolder.logo);
            } catch (Exception e) {
                // A failure is only logged; the row is still returned with whatever had been set
                // before it.
                Log.e(TAG, "error with team " + e.getMessage());
            }
        } else if (type == typeLeague) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.itemrender_searchresult_team, null);
                leagueHolder.title = (TextView) convertView.findViewById(R.id.title);
                leagueHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(leagueHolder);
            } else {
                leagueHolder = (LeagueHolder) convertView.getTag();
            }
            ScorerInfo league = (ScorerInfo) this.items.get(position);
            String country = FootballApplication.getInstance().adManager.getCountryName(league.team);

            try {
                // Without a country name the title is just playerName, with no trailing separator.
                if (country != null) {
                    leagueHolder.title.setText(league.playerName + " - " + country);
                } else {
                    leagueHolder.title.setText(league.playerName);
                }
                RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
                // The flag file name is team lower-cased with spaces turned into hyphens, so
                // "Costa Rica" becomes "costa-rica.png"; unlike the team and player rows, no
                // placeholder is shown while it loads.
                Glide.with(this.context).load(FootballActivity.imageHost + "/footapi/images/flags/" + league.team.toLowerCase().replace(" ", "-").toLowerCase() + ".png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(leagueHolder.logo);
            } catch (Exception e) {
                Log.e(TAG, "error with league " + e.getMessage());
            }
        } else if (type == typePlayer) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.itemrender_searchresult_team, null);
                playerHolder.title = (TextView) convertView.findViewById(R.id.title);
                playerHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
                convertView.setTag(playerHolder);
            } else {
                playerHolder = (PlayerHolder) convertView.getTag();
            }
            TransferInfo player = (TransferInfo) this.items.get(position);

            try {
                // Player rows are titled "fromTeam - toTeam" and show no country.
                playerHolder.title.setText(player.fromTeam + " - " + player.toTeam);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_player_small).priority(Priority.HIGH);
                Glide.with(this.context).load(FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + player.name + "_small_rnd.png?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(playerHolder.logo);
            } catch (Exception e) {
                Log.e(TAG, "error with player " + e.getMessage());
                e.printStackTrace();
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ResultType.values().length;
    }

    /**
     * Team, league and player holders share the same fields; keeping them as distinct classes ties
     * each cached view to one row type.
     */
    private static class TeamHolder {
        public TextView title;
        public ImageView logo;
    }

    private static class LeagueHolder {
        public TextView title;
        public ImageView logo;
    }

    private static class PlayerHolder {
        public TextView title;
        public ImageView logo;
    }
}
