// Stand-in for Glance app widgets (androidx.glance), which no registry here serves as a jar: a
// framework AppWidgetProvider that draws RemoteViews and runs widget actions from broadcasts.
package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.coroutines.runBlocking

data class WidgetId(val appWidgetId: Int)

data class ParamKey(val name: String)

class ActionParams(@JvmField val map: Map<ParamKey, Any?>)

interface ActionHandler {
    suspend fun onAction(context: Context, glanceId: WidgetId, parameters: ActionParams)
}

abstract class AppWidgetReceiver : AppWidgetProvider() {
    abstract fun getWidget(): AppWidget

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Draws each widget synchronously on the broadcast thread, whereas Glance's receiver
        // composes its widgets in a coroutine under goAsync.
        for (id in appWidgetIds) appWidgetManager.updateAppWidget(id, getWidget().draw(context, id))
    }

    /**
     * Updates and actions are sent to the whole package: each receiver takes the widgets it holds.
     * An update without ids updates all of them.
     */
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val manager = AppWidgetManager.getInstance(context)
        val own = manager.getAppWidgetIds(ComponentName(context, javaClass))
        val handler = intent.getStringExtra(HANDLER)
        if (handler != null) {
            val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            if (id !in own) return
            val extras = intent.getBundleExtra(PARAMETERS) ?: Bundle()
            val parameters = ActionParams(extras.keySet().associate { ParamKey(it) to extras.get(it) })
            val action = Class.forName(handler).getDeclaredConstructor().newInstance() as ActionHandler
            runBlocking { action.onAction(context, WidgetId(id), parameters) }
            // Redraws the widget after every action. In Glance an ActionCallback has to call
            // update itself for the widget to change.
            onUpdate(context, manager, intArrayOf(id))
        } else if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            // When the ids extra is missing, this updates all of this receiver's widgets, whereas
            // the framework's AppWidgetProvider then skips onUpdate. Ids held by other receivers
            // are dropped.
            val ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: own
            onUpdate(context, manager, ids.filter { it in own }.toIntArray())
        } else {
            super.onReceive(context, intent)
        }
    }

    companion object {
        const val ACTION = "unnamed.action.WIDGET_ACTION"
        private const val HANDLER = "handler"
        private const val PARAMETERS = "parameters"

        /** The broadcast that runs [handler] for widget [appWidgetId]; parameters are strings or ints. */
        fun actionIntent(context: Context, appWidgetId: Int, handler: Class<out ActionHandler>, vararg parameters: Pair<String, Any?>): Intent {
            val extras = Bundle()
            for ((key, value) in parameters) if (value is Int) extras.putInt(key, value) else extras.putString(key, value as String?)
            return Intent(ACTION).setPackage(context.packageName)
                .putExtra(HANDLER, handler.name)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(PARAMETERS, extras)
        }

        /** The same broadcast for a widget's view; each widget and handler has its own. */
        fun pendingAction(context: Context, appWidgetId: Int, handler: Class<out ActionHandler>, vararg parameters: Pair<String, Any?>): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                "$appWidgetId/${handler.name}".hashCode(),
                actionIntent(context, appWidgetId, handler, *parameters),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
    }
}
