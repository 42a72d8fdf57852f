/*
 * Creates the list factory for one widget, giving it the application context and the widget id
 * from the intent, or INVALID_APPWIDGET_ID when the intent carries none.
 */
package com.melvibex.combined.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's list its rows.
 */
public class MatchesRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MatchesRemoteViewsFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }
}
