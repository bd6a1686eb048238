/*
 * Holds the push-side pieces. Small suspend blocks hand a message to the notification service,
 * save a new token and move the backend registration. The file also holds the job request a news
 * push starts and the warning model. WeatherWarning.toString turns a warning into the JSON that a
 * warning link carries and the warning screen parses. The enum lookups return null for unknown
 * names and leave any fallback to their callers.
 */
package unnamed

import de.ralberio.classes.NotificationService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.LocalDateTime
import org.json.JSONObject

class LaunchedBlock(private val service: NotificationService, private val message: PushMessage, completion: Continuation<*>?, id: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = service.handlePushMessage(message)
}

class SettingsBlock(private val token: String, private val settings: PushSettings, completion: Continuation<*>?, id: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = settings.saveToken(token)
}

/** Moves this device's registration at the push backend to a changed token. */
class TokenUpdateBlock(private val token: String, private val oldToken: String?, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null oldToken differs from any token, so the first token also reaches move, with null
        // as the old one.
        if (token != oldToken) PushBackend.move(oldToken, token)
    }
}

/** The request for the background job that a news push starts. */
class PushWorkRequestBuilder {
    /**
     * build reads this field, so configure must run first; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var workSpec: JobSpec

    /**
     * Returns the builder itself, so configure().build() can chain.
     */
    fun configure() = apply { workSpec = JobSpec("PushWorker") }

    fun build() = JobRequest(workSpec)
}

class NewsPush(val id: String, val articleId: Int, val labelId: Int, val title: String, val body: String)

enum class SourcesEnum {
    Undefined,
    dwd_thunderstorm, dwd_wind, dwd_tornado, dwd_rain, dwd_hail, dwd_snowfall, dwd_snowdrift, dwd_fog,
    dwd_frost, dwd_glaze, dwd_slipperiness, dwd_thaw, dwd_powerlinevibration, dwd_uv, dwd_heat,
    wind, rainfall, stormtracking, frost_2m, frost_ground, heat, snow, flashflood;

    companion object {
        /**
         * The match on the constant's name is exact and case-sensitive: "wind" finds wind, while
         * "Wind" or "hurricane" gives null.
         */
        fun getSourceFromString(name: String) = entries.firstOrNull { it.name == name }
    }
}

enum class IntensityEnum {
    Undefined, Minor, Moderate, Severe, Extreme;

    companion object {
        /**
         * The same rule applies here: "Severe" finds Severe, while "severe" or "bogus" gives null.
         */
        fun forName(name: String) = entries.firstOrNull { it.name == name }
    }
}

enum class WarningProvider { DWD, Kachelmann }

class WarningTypeInfo(
    val source: SourcesEnum,
    val key: String,
    val name: String,
    val definition: String,
    val isForecast: Boolean,
    val provider: WarningProvider,
)

class WeatherWarning(
    val type: WarningTypeInfo,
    val intensity: IntensityEnum,
    val title: String,
    val body: String,
    val creation: LocalDateTime?,
    val start: LocalDateTime?,
    val end: LocalDateTime?,
    val distance: Int?,
    val locationName: String,
) {
    /** JSON, as a deep link carries the warning; a field without a value is left out. */
    override fun toString(): String = JSONObject()
        .put("type", type.key)
        .put("intensity", intensity.name)
        .put("title", title)
        .put("body", body)
        .put("creation", creation?.toString())
        .put("start", start?.toString())
        .put("end", end?.toString())
        .put("distance", distance)
        .put("locationName", locationName)
        .toString()
}
