/*
 * Builds each widget's layout by wiring its list to MatchesRemoteViewsService and attaching a
 * shared tap template that opens MainActivity. It then starts one match fetch for all widgets.
 * Once the fetch reports back, it tells the framework that every widget's list data changed, so
 * each list factory reloads its rows.
 */
package com.melvibex.combined.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.melvibex.combined.activity.MainActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

/**
 * Home-screen widget with today's followed matches. A row tap opens the launcher with the row's
 * match id under rowClickAction.
 */
public class WidgetMatchProvider extends AppWidgetProvider {
    public static String rowClickAction = "matchid";

    @Override
    public void onUpdate(Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, MatchesRemoteViewsService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI into its data makes the intent differ for each widget
            // id. Intents that differ only in extras compare equal, so without this every widget
            // would share one factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_matches);
            views.setRemoteAdapter(R.id.list, serviceIntent);
            Intent rowIntent = new Intent(context, MainActivity.class);
            // The template must be mutable so that each row's fill-in intent can add its extras,
            // such as the match id, when the row is tapped.
            views.setPendingIntentTemplate(R.id.list, PendingIntent.getActivity(context, 0, rowIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        WidgetDataUtil.fetchMatches(context.getApplicationContext(), new WidgetDataUtil.LoadCallback() {
            @Override
            public void onMatchesLoaded(ArrayList matches) {
                // Runs only after fetchMatches reports back, and covers all the ids updated above
                // with a single call.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list);
            }
        });
    }
}
