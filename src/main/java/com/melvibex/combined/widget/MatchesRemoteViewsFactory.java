/*
 * Turns the shared static match list in WidgetDataUtil into one row view per match for a home
 * screen collection widget. The widget framework calls onDataSetChanged, which runs buildViews to
 * rebuild viewList, and then pulls rows through getCount and getViewAt. Rows are grouped under a
 * league header that is shown only when the league changes from the previous row. Each row's
 * status text, colours and score cells depend on which MatchUtil state check matches first.
 */
package com.melvibex.combined.widget;

import app.fixtures.Fixture;
import app.util.MatchUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row count comes from WidgetDataUtil.widgetMatches, but the rows themselves come from viewList as
 * it was filled during the last onDataSetChanged.
 */
class MatchesRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context;
    private static String logTag = "widget_remote_views_factory";
    /**
     * Holds the RemoteViews built by buildViews, in the same order as widgetMatches.
     */
    private final List viewList = new ArrayList();
    private final int widgetId;

    MatchesRemoteViewsFactory(final Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
    }

    public void onCreate() {
    }

    /**
     * Rebuilds every row from the current static match list, so the rows reflect whatever list
     * WidgetDataUtil last stored.
     */
    public void onDataSetChanged() {
        buildViews();
    }

    public void onDestroy() {
    }

    /**
     * Any exception while reading the shared list, such as the list not yet being loaded, is
     * reported as an empty widget.
     */
    public int getCount() {
        try {
            return WidgetDataUtil.widgetMatches.size();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A position outside viewList makes get throw, and that case returns null instead of
     * propagating.
     */
    public RemoteViews getViewAt(int position) {
        if (viewList == null) return null;
        try {
            return (RemoteViews) viewList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public RemoteViews getLoadingView() {
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Ids are just positions and hasStableIds is false, so the framework cannot carry a row's
     * identity across a reorder of the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Any exception stops the loop and is logged, which leaves viewList holding only the rows
     * built before the failure.
     */
    private void buildViews() {

        try {
            // Tracks the previous row's league key so that consecutive matches of one league share
            // a single header.
            String lastLeagueKey = "";
            viewList.clear();
            Log.d(logTag, "update content with " + WidgetDataUtil.widgetMatches.size() + " items");
            for (int i = 0; i < WidgetDataUtil.widgetMatches.size(); i++) {
                Fixture match = (Fixture) WidgetDataUtil.widgetMatches.get(i);
                // creating view for the row
                RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_matches_item);

                // The fill-in intent carries the match id under the
                // WidgetMatchProvider.rowClickAction key, and the widget framework merges it with
                // the collection's pending intent template when the row is tapped.
                Bundle extras = new Bundle();
                extras.putString(WidgetMatchProvider.rowClickAction, match.id);
                Intent fillInIntent = new Intent();
                fillInIntent.putExtras(extras);
                remoteView.setOnClickFillInIntent(R.id.row, fillInIntent);

                // show league info when the league changes
                if (!lastLeagueKey.equals(match.leagueKey)) {
                    remoteView.setViewVisibility(R.id.league_info_container, View.VISIBLE);
                    // Right-to-left locales put the league name first and the country second, so
                    // the pair reads in the expected order.
                    if (FootballApplication.isDefaultLocaleRtl()) {
                        remoteView.setTextViewText(R.id.leagueinfo_title, match.leagueName + " - " + match.countryName);
                    } else {
                        remoteView.setTextViewText(R.id.leagueinfo_title, match.countryName + " - " + match.leagueName);
                    }
                } else {
                    remoteView.setViewVisibility(R.id.league_info_container, View.GONE);
                }
                // Updated after the header decision, so the next row is compared with this row's
                // league.
                lastLeagueKey = match.leagueKey;

                remoteView.setTextViewText(R.id.home, match.localTeam);
                remoteView.setTextViewText(R.id.away, match.visitorTeam);
                remoteView.setTextViewText(R.id.scoretime, MatchUtil.formatScoreText(match));
                String scoreHome = MatchUtil.homeScore(match);
                String scoreAway = MatchUtil.awayScore(match);

                // Sets the base colour on both names and both score cells, so only the winner
                // highlight in the finished branch differs from it.
                remoteView.setTextColor(R.id.home, Color.parseColor("#666666"));
                remoteView.setTextColor(R.id.away, Color.parseColor("#666666"));
                remoteView.setTextColor(R.id.scoreaway, Color.parseColor("#666666"));
                remoteView.setTextColor(R.id.scorehome, Color.parseColor("#666666"));

                // Pending matches and matches that went to penalties are caught here first and
                // keep the layout's status colour.
                if (MatchUtil.isPending(match) || MatchUtil.isPenalties(match)) {

                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));

                    // add penalty scores when present
                    if (match.penaltyLocalTeam != null && match.penaltyVisitorTeam != null) {
                        // When both penalty values are present they are shown in brackets after
                        // the score, for example a home score "1" with penalties "4" becomes "1
                        // (4)".
                        scoreHome += " (" + match.penaltyLocalTeam + ")";
                        scoreAway += " (" + match.penaltyVisitorTeam + ")";
                    }
                } else if (MatchUtil.isLive(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#009933"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                } else if (MatchUtil.isHalfTime(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#009933"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                } else if (MatchUtil.isFinished(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#666666"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                    // Highlights the winning side's name and score. A draw leaves both sides in
                    // the base colour, and scores that are not numbers throw, which is ignored and
                    // also leaves the base colour.
                    try {
                        if (Integer.parseInt(scoreHome) > Integer.parseInt(scoreAway)) {
                            remoteView.setTextColor(R.id.home, Color.parseColor("#009933"));
                            remoteView.setTextColor(R.id.scorehome, Color.parseColor("#009933"));
                        } else if (Integer.parseInt(scoreHome) < Integer.parseInt(scoreAway)) {
                            remoteView.setTextColor(R.id.away, Color.parseColor("#009933"));
                            remoteView.setTextColor(R.id.scoreaway, Color.parseColor("#009933"));
                        }
                    } catch (Exception e) {
                    }
                } else if (MatchUtil.isPostponed(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#F58282"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                    // Postponed matches have no result, so both score cells are blanked.
                    scoreHome = scoreAway = "";
                } else if (MatchUtil.isInterrupted(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#F58282"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                } else if (MatchUtil.isAbandoned(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#F58282"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                } else if (MatchUtil.isCancelled(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#F58282"));
                    remoteView.setTextViewText(R.id.status, MatchUtil.getStatusText(match, context));
                    scoreHome = scoreAway = "";
                } else if (MatchUtil.isPenalties(match)) {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#356565"));
                } else {
                    remoteView.setTextColor(R.id.status, Color.parseColor("#666666"));
                    // Any state not matched above is treated as not yet started: the status cell
                    // shows the formatted kick-off time and date, and the score cells are blank.
                    remoteView.setTextViewText(R.id.status, MatchUtil.formatCustomDate(match.time, match.date));
                    scoreHome = scoreAway = "";
                }

                remoteView.setTextViewText(R.id.scorehome, scoreHome);
                remoteView.setTextViewText(R.id.scoreaway, scoreAway);

                viewList.add(remoteView);
            }
            Log.d(logTag, "added " + viewList.size() + " remote views");
        } catch (Exception e) {
            // Only the exception message is logged here; the full trace goes to printStackTrace.
            Log.e(logTag, "error creating widget item view " + e.getMessage());
            e.printStackTrace();
        }
    }
}
