/*
 * On each broadcast, launches a background task on the IO dispatcher. If the intent carries a
 * valid widget id and the widget updater exists, it also refreshes that widget on the main scope.
 * The background task is launched before the null checks, so it runs even when the context or
 * intent is null.
 */
package de.ralberio.ui;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ralberio.WeatherApplication;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import unnamed.ReceiverTask;
import unnamed.WidgetRefreshTask;
import unnamed.WidgetUpdater;

public final class PinnedWidgetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReceiverTask(2, null, 5));
        if (intent == null || context == null) {
            return;
        }
        // A missing extra yields INVALID_APPWIDGET_ID, which skips the refresh, just as a null
        // widgetManager does.
        int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetUpdater widgetManager = WeatherApplication.widgetManager;

        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && widgetManager != null) {
            BuildersKt.launch(CoroutineScopeKt.MainScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new WidgetRefreshTask(context, appWidgetId, widgetManager, null));
        }
    }
}
