/*
 * Backs a StickyListHeadersListView with a flat list of PlayerStat rows. Each row shows the
 * player, the team, the goal counts and a team logo loaded by Glide. getHeaderId groups rows by
 * tournamentIndex, so one tournament title is drawn above each run of equal ids. Rows and headers
 * recycle their views, and the adapter holds the caller's list itself rather than a copy of it.
 */
package ui.adapters;

import app.fixtures.PlayerStat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for the top scorers of a league, grouped under one header per tournament.
 */
public class PlayerStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private LayoutInflater inflater;
    /**
     * Raw list; every element is cast to PlayerStat, so an element of any other type fails at the
     * cast.
     */
    private ArrayList players;
    /**
     * Passed to Glide.with so that logo loads follow this activity's lifecycle.
     */
    private final FootballActivity context;

    public PlayerStatsAdapter(FootballActivity context, ArrayList players) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.players = players;
        this.context = context;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are inflated once and then reused; only the title text is set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, parent, false);
        }
        // The title is taken from the row at this position, so rows that share a tournamentIndex
        // should carry the same tournament text.
        PlayerStat player = (PlayerStat) players.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(player.tournament);
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Consecutive rows with equal tournamentIndex values share one header.
        return ((PlayerStat) players.get(i)).tournamentIndex;
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int i) {
        return players.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are added or removed.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        PlayerStatHolder holder;
        // Holder pattern: the four child views are looked up only when a row is inflated, and are
        // read back from the view tag afterwards.
        if (convertView == null) {
            // The row layout and its ids come from the feature_league module's R, while the header
            // and the placeholder use the base R.
            convertView = inflater.inflate(melvibex.soccer_gen.feature_league.R.layout.itemrender_topscorer, parent, false);
            holder = new PlayerStatHolder();
            holder.name = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.playername);
            holder.team = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.teamname);
            holder.goals = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.goals);
            holder.teamLogo = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_league.R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (PlayerStatHolder) convertView.getTag();
        }
        PlayerStat player = (PlayerStat) players.get(pos);

        // Rebuilt for each row. The placeholder covers the load and replaces a recycled row's old
        // logo, and HIGH priority moves logos ahead of lower-priority Glide loads.
        RequestOptions logoRequestOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.placeholder_team_small)
                .priority(Priority.HIGH);
        // The URL is built from static FootballActivity settings. For example, teamId 42 gives
        // imageHost + "/footapi/images/teams_gs/" + imagePreFolder + "42_small_rnd.png?v=" +
        // imageVersion. A new imageVersion changes the URL and therefore Glide's cache key.
        Glide.with(context)
                .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + player.teamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                .apply(logoRequestOptions)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(holder.teamLogo);

        holder.name.setText(player.name);
        holder.team.setText(player.team);
        // Penalty goals are shown after the goals, e.g. "7 (2)".
        holder.goals.setText(player.goals + " (" + player.penaltyGoals + ")");
        return convertView;
    }

    private static class PlayerStatHolder {
        public TextView name;
        public TextView team;
        public TextView goals;
        public ImageView teamLogo;
    }
}
