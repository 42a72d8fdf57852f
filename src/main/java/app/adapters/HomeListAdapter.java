/*
 * Adapts one mixed list of home-screen rows for a list view with sticky section headers and a
 * fast-scroll index. Each row is a StandingRow, TextItem, CountryItem, PlayerProfile or
 * MatchEvent, and its runtime class picks its layout, its view holder, its header text and which
 * numeric field serves as its section id. The constructor scans the list once to record where
 * sections start and what each section is titled. Those arrays then answer the section queries,
 * while getHeaderId and getHeaderView give the header library one id and one header view per run
 * of rows.
 */
package app.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.fixtures.CountryItem;
import app.fixtures.MatchEvent;
import app.fixtures.PlayerProfile;
import app.fixtures.StandingRow;
import app.fixtures.TextItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements three contracts over the same list: BaseAdapter for the rows,
 * StickyListHeadersAdapter for the pinned headers, and SectionIndexer for fast scrolling.
 */
public class HomeListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * These three fields hold the item most recently bound in getView for their branch, and only
     * getView writes them.
     */
    private TextItem currentLeague;
    private CountryItem currentCountry;
    private MatchEvent currentEntertainment;
    private String tag = "HomeAdapter";
    private LayoutInflater inflater;
    /**
     * A raw list with mixed element types, so every method tests instanceof before casting an
     * element.
     */
    private ArrayList items;
    private final Context context;
    /**
     * Ascending start positions of each section, built once in the constructor, so later changes
     * to the list do not show up here.
     */
    private int[] sectionPositions;
    /**
     * One fast-scroll title per entry of sectionPositions, at the same index.
     */
    private String[] sectionTitles;

    public HomeListAdapter(Context context, ArrayList items) {
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.items = items;
        this.context = context;
        // Positions must be built before titles, because buildSectionTitles sizes its array from
        // sectionPositions and reads the items at those positions.
        sectionPositions = buildSectionPositions();
        sectionTitles = buildSectionTitles();
    }

    // Collects the positions at which the section id changes
    private int[] buildSectionPositions() {
        ArrayList list = new ArrayList<>();
        int i = 0;
        // The value -1 marks that no section has been seen yet, so the first recognised item
        // always starts a section.
        int lastSection = -1;
        // Ids are compared across types, so a type change alone does not open a section. For
        // example, ranks 0,0 followed by TextItem ids 1,1 and a CountryItem id 2 give positions
        // [0, 2, 4]. A TextItem whose sectionId equals the preceding rank would stay in the same
        // section, and rows of other types are skipped without resetting lastSection.
        for (int position = 0; position < items.size(); position++) {
            if (items.get(position) instanceof StandingRow) {
                if (lastSection == -1 || ((StandingRow) items.get(position)).rank != lastSection) {
                    list.add(Integer.valueOf(position));
                }
                lastSection = ((StandingRow) items.get(position)).rank;
            } else if (items.get(position) instanceof TextItem) {
                if (lastSection == -1 || ((TextItem) items.get(position)).sectionId != lastSection) {
                    list.add(Integer.valueOf(position));
                }
                lastSection = ((TextItem) items.get(position)).sectionId;
            } else if (items.get(position) instanceof CountryItem) {
                if (lastSection == -1 || ((CountryItem) items.get(position)).sectionId != lastSection) {
                    list.add(Integer.valueOf(position));
                }
                lastSection = ((CountryItem) items.get(position)).sectionId;
            } else if (items.get(position) instanceof PlayerProfile) {
                if (lastSection == -1 || ((PlayerProfile) items.get(position)).rank != lastSection) {
                    list.add(Integer.valueOf(position));
                }
                lastSection = ((PlayerProfile) items.get(position)).rank;
            } else if (items.get(position) instanceof MatchEvent) {
                if (lastSection == -1 || ((MatchEvent) items.get(position)).count != lastSection) {
                    list.add(Integer.valueOf(position));
                }
                lastSection = ((MatchEvent) items.get(position)).count;
            }
        }
        // Unboxes the collected Integer positions into the primitive array that SectionIndexer
        // methods index into.
        int[] positions = new int[list.size()];
        for (; i < list.size(); i++) {
            positions[i] = (Integer) list.get(i);
        }
        return positions;
    }

    /**
     * Each title depends only on the class of the item that opens the section, so two sections
     * opened by the same class get the same title.
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            Object item = items.get(sectionPositions[i]);
            if (item instanceof StandingRow) {
                // Unlike the header view, which blanks the agenda header, the fast-scroll index
                // still gives agenda sections a title.
                titles[i] = context.getResources().getString(R.string.agenda);
            } else if (item instanceof TextItem) {
                titles[i] = context.getResources().getString(R.string.favoriteleagues);
            } else if (item instanceof PlayerProfile) {
                titles[i] = context.getResources().getString(R.string.favoriteteams);
            } else if (item instanceof CountryItem) {
                titles[i] = context.getResources().getString(R.string.morecompetition);
            } else if (item instanceof MatchEvent) {
                titles[i] = context.getResources().getString(R.string.entertainment);
            }
        }
        return titles;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup group) {
        new HeaderViewHolder();
        HeaderViewHolder holder;
        // A new header view is inflated only when the list has none to recycle, and its holder is
        // kept in the view tag so a recycled header skips the findViewById lookup.
        if (view == null) {
            view = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
            holder = new HeaderViewHolder();
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        try {
            // The height is reset to the standard header height on every bind, because a recycled
            // header may have been collapsed to zero by an agenda row.
            ViewGroup.LayoutParams layoutParams = holder.title.getLayoutParams();
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.home_item_header_height);
            holder.title.setLayoutParams(layoutParams);
            // Agenda rows get an empty, zero-height header, so their section shows no pinned
            // title.
            if (items.get(i) instanceof StandingRow) {
                // The agenda section has no visible header
                holder.title.setText("");
                ViewGroup.LayoutParams hiddenParams = holder.title.getLayoutParams();
                hiddenParams.height = 0;
                holder.title.setLayoutParams(hiddenParams);
            } else if (items.get(i) instanceof TextItem) {
                holder.title.setText(R.string.favoriteleagues);
            } else if (items.get(i) instanceof CountryItem) {
                holder.title.setText(R.string.morecompetition);
            } else if (items.get(i) instanceof PlayerProfile) {
                holder.title.setText(R.string.favoriteteams);
            } else if (items.get(i) instanceof MatchEvent) {
                holder.title.setText(R.string.entertainment);
            }
        } catch (Exception ignored) {}
        return view;
    }

    @Override
    public long getHeaderId(int i) {
        int sectionId;
        if (items.get(i) instanceof StandingRow) {
            sectionId = ((StandingRow) items.get(i)).rank;
        } else if (items.get(i) instanceof TextItem) {
            sectionId = ((TextItem) items.get(i)).sectionId;
        } else if (items.get(i) instanceof CountryItem) {
            sectionId = ((CountryItem) items.get(i)).sectionId;
        } else if (items.get(i) instanceof PlayerProfile) {
            sectionId = ((PlayerProfile) items.get(i)).rank;
        } else {
            if (!(items.get(i) instanceof MatchEvent)) {
                return -1L;
            }
            sectionId = ((MatchEvent) items.get(i)).count;
        }
        return sectionId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        if (items.get(i) instanceof TextItem) {
            return ItemType.LEAGUE_ITEM.ordinal();
        }
        if (items.get(i) instanceof StandingRow) {
            return ItemType.AGENDA_ITEM.ordinal();
        }
        if (items.get(i) instanceof CountryItem) {
            return ItemType.COUNTRY_ITEM.ordinal();
        }
        if (items.get(i) instanceof PlayerProfile) {
            return ItemType.TEAM_ITEM.ordinal();
        }
        if (items.get(i) instanceof PlayerProfile) {
            return ItemType.TEAM_ITEM.ordinal();
        }
        if (items.get(i) instanceof MatchEvent) {
            return ItemType.ENTERTAINMENT_ITEM.ordinal();
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int i) {
        int[] positions = sectionPositions;
        if (i >= positions.length) {
            i = positions.length - 1;
        } else if (i < 0) {
            i = 0;
        }
        return positions[i];
    }

    @Override
    public int getSectionForPosition(int i) {
        int section = 0;
        while (true) {
            int[] positions = sectionPositions;
            if (section >= positions.length) {
                return positions.length - 1;
            }
            if (i < positions[section]) {
                section--;
                return section;
            }
            section++;
        }
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        int itemViewType = getItemViewType(i);
        int countryType = ItemType.COUNTRY_ITEM.ordinal();
        int leagueType = ItemType.LEAGUE_ITEM.ordinal();
        int teamType = ItemType.TEAM_ITEM.ordinal();
        int entertainmentType = ItemType.ENTERTAINMENT_ITEM.ordinal();
        int agendaType = ItemType.AGENDA_ITEM.ordinal();
        CountryViewHolder countryHolder = new CountryViewHolder();
        LeagueViewHolder leagueHolder = new LeagueViewHolder();
        TeamViewHolder teamHolder = new TeamViewHolder();
        EntertainmentViewHolder entertainmentHolder = new EntertainmentViewHolder();
        AgendaViewHolder agendaHolder = new AgendaViewHolder();
        View itemView;
        if (itemViewType == agendaType) {
            if (view == null) {
                itemView = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
                agendaHolder.flag = (ImageView) itemView.findViewById(R.id.league_list_flag);
                agendaHolder.title = (TextView) itemView.findViewById(R.id.title);
                agendaHolder.arrow = (ImageView) itemView.findViewById(R.id.league_list_image_arrow);
                agendaHolder.numberOfMatches = (TextView) itemView.findViewById(R.id.numberofmatches);
                itemView.setTag(agendaHolder);
            } else {
                agendaHolder = (AgendaViewHolder) view.getTag();
                itemView = view;
            }
            items.get(i);
            // The agenda layout is bound only when the row really is a StandingRow; otherwise the
            // recycled or new view is returned unbound.
            if (items.get(i) instanceof StandingRow) {
                StandingRow agendaItem = (StandingRow) items.get(i);
                agendaHolder.title.setText(agendaItem.name);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.emptyflag)
                        .priority(Priority.HIGH);
                // The flag URL is built from the shared image host, the row's code and the shared
                // image version as a query parameter, with no extension appended. A placeholder
                // flag shows while it loads.
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/flags/" + agendaItem.code
                        + "?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade())
                        .into(agendaHolder.flag);
                agendaHolder.arrow.setImageResource(R.drawable.arrow);
            }
        } else if (itemViewType == countryType) {
            if (view == null) {
                itemView = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
                countryHolder.flag = (ImageView) itemView.findViewById(R.id.league_list_flag);
                countryHolder.title = (TextView) itemView.findViewById(R.id.title);
                countryHolder.arrow = (ImageView) itemView.findViewById(R.id.league_list_image_arrow);
                countryHolder.numberOfMatches = (TextView) itemView.findViewById(R.id.numberofmatches);
                itemView.setTag(countryHolder);
            } else {
                countryHolder = (CountryViewHolder) view.getTag();
                itemView = view;
            }
            // The match-count view is hidden when count is zero or negative, and this branch never
            // sets it visible.
            if ((currentCountry = (CountryItem) items.get(i)).count <= 0) {
                countryHolder.numberOfMatches.setVisibility(View.GONE);
            }
            countryHolder.title.setText(currentCountry.name);
            RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/flags/"
                    + currentCountry.countryName.toLowerCase(Locale.US).replace(" ", "-") + ".png?v="
                    + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(countryHolder.flag);
            countryHolder.arrow.setImageResource(R.drawable.arrow);
        } else if (itemViewType == leagueType) {
            if (view == null) {
                itemView = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
                leagueHolder.flag = (ImageView) itemView.findViewById(R.id.league_list_flag);
                leagueHolder.title = (TextView) itemView.findViewById(R.id.title);
                leagueHolder.arrow = (ImageView) itemView.findViewById(R.id.league_list_image_arrow);
                leagueHolder.numberOfMatches = (TextView) itemView.findViewById(R.id.numberofmatches);
                leagueHolder.container = (RelativeLayout) itemView.findViewById(R.id.layoutContainer);
                itemView.setTag(leagueHolder);
            } else {
                leagueHolder = (LeagueViewHolder) view.getTag();
                itemView = view;
            }
            // The live label is set both visible and hidden on each bind, because a recycled row
            // may still show the state of its previous league.
            if ((currentLeague = (TextItem) items.get(i)).liveMatches > 0) {
                leagueHolder.numberOfMatches.setVisibility(View.VISIBLE);
                leagueHolder.numberOfMatches.setText(context.getResources().getString(R.string.live));
            } else {
                leagueHolder.numberOfMatches.setVisibility(View.GONE);
            }
            leagueHolder.title.setText(currentLeague.text);
            // A selected league gets the highlighted drawable. Otherwise the theme's
            // listItemBackground attribute is resolved to a resource id, which also clears a
            // highlight left on a recycled row.
            if (currentLeague.selected) {
                leagueHolder.container.setBackgroundResource(R.drawable.listitem_background_gradient_highlighted);
            } else {
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.listItemBackground, value, true);
                leagueHolder.container.setBackgroundResource(value.resourceId);
            }
            RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/flags/"
                    + currentLeague.description.toLowerCase(Locale.US).replace(" ", "-") + ".png?v="
                    + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(leagueHolder.flag);
            leagueHolder.arrow.setImageResource(R.drawable.arrow);
        } else if (itemViewType == teamType) {
            if (view == null) {
                itemView = inflater.inflate(R.layout.itemrender_home_team_favorite, null);
                teamHolder.logo = (ImageView) itemView.findViewById(R.id.team_logo);
                teamHolder.title = (TextView) itemView.findViewById(R.id.title);
                teamHolder.arrow = (ImageView) itemView.findViewById(R.id.league_list_image_arrow);
                teamHolder.container = (RelativeLayout) itemView.findViewById(R.id.layoutContainer);
                teamHolder.status = (TextView) itemView.findViewById(R.id.status);
                itemView.setTag(teamHolder);
            } else {
                teamHolder = (TeamViewHolder) view.getTag();
                itemView = view;
            }
            PlayerProfile teamItem = (PlayerProfile) items.get(i);
            teamHolder.title.setText(teamItem.name);
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_team_small)
                    .priority(Priority.HIGH);
            // The logo path joins the teams folder, the shared image prefix folder, the row's url
            // and the "_small_rnd.png" suffix. A small team placeholder shows while it loads.
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/"
                    + FootballActivity.imagePreFolder + teamItem.url + "_small_rnd.png?v="
                    + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade()).into(teamHolder.logo);
            if (teamItem.selected) {
                teamHolder.container.setBackgroundResource(R.drawable.listitem_background_gradient_highlighted);
            } else {
                TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.listItemBackground, value, true);
                teamHolder.container.setBackgroundResource(value.resourceId);
            }
            // The live status is toggled both ways for the same recycling reason as the league
            // label.
            if (teamItem.live) {
                teamHolder.status.setVisibility(View.VISIBLE);
                teamHolder.status.setText(context.getResources().getString(R.string.live));
            } else {
                teamHolder.status.setVisibility(View.GONE);
            }
            teamHolder.arrow.setImageResource(R.drawable.arrow);
        } else if (itemViewType == entertainmentType) {
            if (view == null) {
                itemView = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
                entertainmentHolder.flag = (ImageView) itemView.findViewById(R.id.league_list_flag);
                entertainmentHolder.title = (TextView) itemView.findViewById(R.id.title);
                entertainmentHolder.arrow = (ImageView) itemView.findViewById(R.id.league_list_image_arrow);
                entertainmentHolder.numberOfMatches = (TextView) itemView.findViewById(R.id.numberofmatches);
                itemView.setTag(entertainmentHolder);
            } else {
                entertainmentHolder = (EntertainmentViewHolder) view.getTag();
                itemView = view;
            }
            if (items.get(i) instanceof MatchEvent) {
                // The title comes from the event's code, while its name forms the image path with
                // no extension appended.
                MatchEvent fixture = this.currentEntertainment = (MatchEvent) items.get(i);
                entertainmentHolder.title.setText(fixture.code);
                RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/flags/" + this.currentEntertainment.name
                        + "?v=" + FootballActivity.imageVersion).apply(options).transition(new DrawableTransitionOptions().crossFade())
                        .into(entertainmentHolder.flag);
                entertainmentHolder.arrow.setImageResource(R.drawable.arrow);
            }
        } else {
            // Any other type returns the recycled view unchanged, which is null when none was
            // passed.
            itemView = view;
        }
        return itemView;
    }

    @Override
    public int getViewTypeCount() {
        return ItemType.values().length;
    }

    /**
     * Ordinals double as view-type ids, so reordering the constants changes which type each row
     * reports. No row maps to REMOVE_ADS_ITEM.
     */
    public enum ItemType {
        LEAGUE_ITEM,
        COUNTRY_ITEM,
        TEAM_ITEM,
        ENTERTAINMENT_ITEM,
        AGENDA_ITEM,
        REMOVE_ADS_ITEM
    }

    /**
     * Holds the views found once at inflation, so a recycled row is rebound without calling
     * findViewById again; the other row holders work the same way.
     */
    public class CountryViewHolder {
        ImageView flag;
        TextView title;
        TextView numberOfMatches;
        ImageView arrow;
    }

    /**
     * Only league and team holders keep a container, because only those rows change their
     * background for selection.
     */
    public class LeagueViewHolder {
        RelativeLayout container;
        ImageView flag;
        TextView numberOfMatches;
        TextView title;
        ImageView arrow;
    }

    public class TeamViewHolder {
        RelativeLayout container;
        ImageView logo;
        TextView status;
        TextView title;
        ImageView arrow;
    }

    public class EntertainmentViewHolder {
        ImageView flag;
        TextView numberOfMatches;
        TextView title;
        ImageView arrow;
    }

    public class AgendaViewHolder {
        ImageView flag;
        TextView numberOfMatches;
        TextView title;
        ImageView arrow;
    }

    /**
     * Header views keep only their title, whose text and height getHeaderView resets on each bind.
     */
    public class HeaderViewHolder {
        TextView title;
    }
}
