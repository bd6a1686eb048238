/*
 * Draws the home-screen widgets and keeps each widget's chosen location. AppWidget.draw builds
 * RemoteViews from the location stored by WidgetStateActions and wires the widget's buttons to
 * AppWidgetReceiver actions that carry the widget id or the location. Updates travel as an
 * ACTION_APPWIDGET_UPDATE broadcast limited to this package. WidgetUpdater sends one for a single
 * widget, and an inexact repeating alarm sends one for all widgets. ReceiverTask records pinning
 * in the Settings table through the static CacheDatabase.instance, so the app container must be
 * built first.
 */
package unnamed

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import de.ralberio.R
import de.ralberio.database.CacheDatabase
import de.ralberio.widget.CancelAction
import de.ralberio.widget.OpenAppAction
import de.ralberio.widget.SearchLocationAction
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** A home-screen widget of [kind] 0 detail, 1 overview or 2 today. */
class AppWidget(private val kind: Int) {
    fun draw(context: Context, appWidgetId: Int): RemoteViews {
        val location = WidgetStateActions.location(context, appWidgetId)
        val views = RemoteViews(context.packageName, R.layout.widget)
        // kind picks the title from TITLES, so a kind outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        views.setTextViewText(R.id.widget_title, context.getString(TITLES[kind]))
        views.setTextViewText(R.id.widget_location, location ?: context.getString(R.string.widget_no_location))
        views.setOnClickPendingIntent(
            R.id.widget_search,
            AppWidgetReceiver.pendingAction(context, appWidgetId, SearchLocationAction::class.java, "widgetId" to appWidgetId),
        )
        views.setOnClickPendingIntent(R.id.widget_cancel, AppWidgetReceiver.pendingAction(context, appWidgetId, CancelAction::class.java))
        // Visibility is set in both branches, so each draw states it outright. Without a location
        // there is nothing for the open action to carry.
        if (location == null) {
            views.setViewVisibility(R.id.widget_open, View.GONE)
        } else {
            views.setViewVisibility(R.id.widget_open, View.VISIBLE)
            views.setOnClickPendingIntent(
                R.id.widget_open,
                AppWidgetReceiver.pendingAction(context, appWidgetId, OpenAppAction::class.java, "location" to location),
            )
        }
        return views
    }

    private companion object {
        val TITLES = intArrayOf(R.string.widget_detail, R.string.widget_overview, R.string.widget_today)
    }
}

/** Each widget's state, its location, in preferences of its own. */
object WidgetStateActions {
    const val LOCATION = "location"

    /**
     * Each widget has its own preferences file: widget 7 uses "widget_7", so two widgets never
     * share a location.
     */
    private fun state(context: Context, appWidgetId: Int) = context.getSharedPreferences("widget_$appWidgetId", Context.MODE_PRIVATE)

    @JvmStatic
    suspend fun updateState(context: Context, glanceId: WidgetId, update: suspend (SharedPreferences.Editor) -> Unit) {
        val editor = state(context, glanceId.appWidgetId).edit()
        update(editor)
        // commit writes synchronously, so the change is stored when updateState returns.
        editor.commit()
    }

    @JvmStatic
    suspend fun saveLocation(context: Context, glanceId: WidgetId, location: String?) =
        updateState(context, glanceId) { it.putString(LOCATION, location) }

    fun location(context: Context, appWidgetId: Int): String? = state(context, appWidgetId).getString(LOCATION, null)
}

/** Clears the widget's location. */
class CancelTask(arity: Int, completion: Continuation<*>?, id: Int) : suspend (SharedPreferences.Editor) -> Unit {
    override suspend fun invoke(state: SharedPreferences.Editor) {
        // The removal takes effect only when the editor is committed, as updateState does after
        // running its block.
        state.remove(WidgetStateActions.LOCATION)
    }
}

/** The broadcast that has the widget receivers redraw [appWidgetIds], or all their widgets. */
private fun updateIntent(context: Context, appWidgetIds: IntArray?) =
    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.packageName).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)

class WidgetUpdater {
    fun update(context: Context, appWidgetId: Int) = context.sendBroadcast(updateIntent(context, intArrayOf(appWidgetId)))
}

class WidgetRefreshTask(private val context: Context, private val appWidgetId: Int, private val updater: WidgetUpdater, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = updater.update(context, appWidgetId)
}

object WidgetUpdateScheduler {
    /** Redraws all widgets about every half hour. */
    @JvmStatic
    fun schedule(context: Context) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent.
        // AlarmManager replaces an alarm set for an equal PendingIntent, so scheduling twice keeps
        // a single alarm.
        val update = PendingIntent.getBroadcast(context, 0, updateIntent(context, null), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val interval = AlarmManager.INTERVAL_HALF_HOUR
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, update)
    }
}

/** Records in the settings that the shortcut ([id] 4) or a widget ([id] 5) was pinned. */
class ReceiverTask(arity: Int, completion: Continuation<*>?, private val id: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only id 4 writes shortcut_pinned; 5 and any other id write widget_pinned.
        CacheDatabase.instance.settingsDao().put(if (id == 4) SHORTCUT_PINNED else WIDGET_PINNED, "true")
    }

    companion object {
        const val SHORTCUT_PINNED = "shortcut_pinned"
        const val WIDGET_PINNED = "widget_pinned"
    }
}
