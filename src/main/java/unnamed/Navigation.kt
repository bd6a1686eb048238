/*
 * Shows the app's screens as plain views and routes deep links to them. NavHostRegistry maps a
 * host name to its routes. Navigator reads the host named "NavHost" from it to turn a link's path
 * into a route and the link's query parameter into the screen's argument. ActivityContent builds
 * the navigator when the activity's content is set up and shows the start screen before handling
 * the launch intent. TaskListener saves the token from a completed token task by blocking on
 * SettingsBlock.
 */
package unnamed

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import de.ralberio.MainActivity
import de.ralberio.R
import de.ralberio.WeatherApplication
import de.ralberio.widget.SaveLocationAction
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/** The nav hosts by name; a host maps each route to the name of its argument. */
class NavHostRegistry(capacity: Int) : HashMap<String, Map<String, String>>(capacity) {
    companion object {
        @JvmStatic
        fun register(registry: NavHostRegistry, name: String, host: Map<String, String>) {
            // A second host under the same name replaces the first.
            registry[name] = host
        }
    }
}

object NavDefaults {
    const val START = "weather/overview"
    const val SEARCH = "weather/search"
    const val NEWS = "regional/newsItem"
    const val WARNINGS = "warnings/warnings"

    /**
     * linkedMapOf keeps the routes in the order written.
     */
    @JvmField val host: Map<String, String> = linkedMapOf(
        START to "location",
        SEARCH to "widgetId",
        NEWS to "newsItemId",
        WARNINGS to "warning",
    )
}

class AppState(activity: MainActivity, host: ViewGroup) {
    @JvmField val navigator = Navigator(activity, host)
}

/** Shows one screen of the nav host in [host]. */
class Navigator(private val activity: MainActivity, private val host: ViewGroup) {
    /** Shows the screen a deep link's path names; other intents leave the screen as it is. */
    fun handleIntent(intent: Intent) {
        val link = intent.data ?: return
        // Only the path counts, not the scheme or host: "/weather/overview/" becomes
        // "weather/overview".
        val route = link.path.orEmpty().trim('/')
        // A route the host lacks, such as "settings", returns before show, so the current screen
        // stays.
        val argument = AppLocator.registry()["NavHost"]?.get(route) ?: return
        // A missing query parameter passes null as the argument.
        show(route, link.getQueryParameter(argument))
    }

    fun show(route: String, argument: String?) {
        val screen = LinearLayout(activity)
        screen.orientation = LinearLayout.VERTICAL
        fun text(value: CharSequence) = screen.addView(TextView(activity).apply { text = value })
        val title = when (route) {
            NavDefaults.SEARCH -> R.string.screen_search
            NavDefaults.NEWS -> R.string.screen_news
            NavDefaults.WARNINGS -> R.string.screen_warning
            else -> R.string.screen_overview
        }
        text(activity.getString(title))
        if (route == NavDefaults.WARNINGS) {
            // A missing argument parses as an empty object, and optString gives "" for an absent
            // key, so both lines are then empty.
            val warning = JSONObject(argument ?: "{}")
            text(warning.optString("title"))
            text(warning.optString("body"))
        } else if (argument != null) {
            text(argument)
        }
        if (route == NavDefaults.SEARCH) {
            // A non-number such as "abc", or a missing argument, falls back to
            // INVALID_APPWIDGET_ID.
            val widgetId = argument?.toIntOrNull() ?: AppWidgetManager.INVALID_APPWIDGET_ID
            val field = EditText(activity)
            screen.addView(field)
            screen.addView(Button(activity).apply {
                setText(R.string.search_save)
                setOnClickListener {
                    // The text is read at click time, so the broadcast carries what was typed
                    // rather than the field's text when the screen was built.
                    val location = "location" to field.text.toString()
                    activity.sendBroadcast(AppWidgetReceiver.actionIntent(activity, widgetId, SaveLocationAction::class.java, location))
                }
            })
        }
        // After this the host holds exactly the new screen.
        host.removeAllViews()
        host.addView(screen)
    }
}

/** The root content: the start screen, or the one the launch intent links to. */
class ActivityContent(arity: Int, private val activity: MainActivity, private val splash: ControllerHolder) : (ViewGroup) -> Unit {
    override fun invoke(host: ViewGroup) {
        val state = AppState(activity, host)
        activity.appState = state
        // The start screen comes first, so a launch without a matching link still shows it. A
        // matching link then replaces it.
        state.navigator.show(NavDefaults.START, null)
        state.navigator.handleIntent(activity.intent)
    }
}

class ActivityStartupTask(private val activity: MainActivity, completion: Continuation<*>?, id: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        WeatherApplication.widgetManager = WidgetUpdater()
    }
}

/** Saves the push token the task hands it. */
class TaskListener(id: Int) : FirebaseMessaging.OnCompleteListener {
    override fun onComplete(task: FirebaseMessaging.Task) {
        // runBlocking holds the listener's thread until the token is saved.
        runBlocking(block = SettingsBlock(task.result, AppLocator.session().pushSettings(), null, 3))
    }
}
