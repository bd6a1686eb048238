/*
 * Receives Firebase Cloud Messaging callbacks and turns article and weather-warning payloads into
 * system notifications that deep-link into MainActivity. onMessageReceived hands each message to a
 * coroutine on a main-thread scope. handlePushMessage reads the message's string map, branches on
 * its "pushType" value, and builds either a NewsPush or a WeatherWarning from it. The two show
 * methods then share one path: they build a deep-link intent, wrap it in a pending intent, create
 * the push channel, and post the result of buildNotification under a random id. Exceptions while
 * handling a message or a new token are caught here, so a malformed payload ends handling without
 * reaching the caller.
 */
package de.ralberio.classes

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.firebase.messaging.FirebaseMessagingService

import de.ralberio.MainActivity
import de.ralberio.R

import kotlin.math.roundToInt
import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import unnamed.AppAccess
import unnamed.ExpandedTextStyle
import unnamed.IntensityEnum
import unnamed.IntentStackBuilder
import unnamed.JobDataBuilder
import unnamed.JobManager
import unnamed.LaunchedBlock
import unnamed.NewsPush
import unnamed.NotificationBuilder
import unnamed.PushMessage
import unnamed.PushSettings
import unnamed.PushWorkRequestBuilder
import unnamed.ResourceStrings
import unnamed.SettingsBlock
import unnamed.SourcesEnum
import unnamed.TokenUpdateBlock
import unnamed.WarningProvider
import unnamed.WarningTypeInfo
import unnamed.WeatherWarning

/**
 * Android creates and runs this service for messaging events. Apart from the companion's channel
 * name, it keeps no state between calls; every setting, credential and repository is fetched from
 * AppAccess.container() when it is needed.
 */
class NotificationService : FirebaseMessagingService() {
    /**
     * Returns at once, because the work runs in a coroutine launched on a new MainScope created
     * for each message. That scope uses the main dispatcher, so anything the block does runs on
     * the UI thread after this callback has returned. The scope is local to the call, and nothing
     * in this class holds it or cancels it.
     */
    override fun onMessageReceived(message: PushMessage) {
        MainScope().launch(block = LaunchedBlock(this, message, null, 16))
    }

    /**
     * Called with a fresh registration token. The stored token is read before the settings block
     * runs, so oldToken still holds the value that was in effect before this call, and both tokens
     * can be handed to the update block.
     */
    override fun onNewToken(token: String) {
        try {
            val oldToken = AppAccess.container().pushSettings().token()
            val settings = AppAccess.container().pushSettings()
            // runBlocking makes the settings block finish on the calling thread before the update
            // coroutine below is launched. Whatever the block does with the new token and the
            // settings object is therefore complete before the update starts.
            runBlocking(block = SettingsBlock(token, settings, null, 3))

            // A new scope with its own Job runs the update in the background. It is not tied to
            // the service's lifetime, and onNewToken returns without waiting for it; a failure
            // inside it is not caught by the surrounding try.
            CoroutineScope(Job()).launch(block = TokenUpdateBlock(token, oldToken, null))
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Returns without posting anything when pushType is missing or is anything other than exactly
     * "Article" or "WeatherWarning". It also returns when the matching push setting is off, and,
     * for articles, when the user is logged out or has no card number. The outer try covers both
     * branches, so any thrown exception abandons the notification for that message.
     */
    suspend fun handlePushMessage(message: PushMessage) {
        try {
            val map = message.data

            // The article branch checks its conditions in order: the news setting, then login,
            // then the card number. Each failing check returns before any background work is
            // enqueued.
            if (map.containsKey("pushType") && map["pushType"] == "Article") {
                if (!AppAccess.container().pushSettings().isNewsPushEnabled()) return
                if (!AppAccess.container().userRepository().isLoggedIn()) return
                val cardNumber: String? = AppAccess.container().userRepository().cardNumber()
                val password: String? = AppAccess.container().credentialStore().password().value
                // Only the card number must be non-null. A null password is still put into the job
                // input.
                if (cardNumber == null) return

                // Hand the credentials to a background job as its input data
                val requestBuilder = PushWorkRequestBuilder().configure()
                // Each pair is copied into the data builder one by one. The built data becomes the
                // work spec's input, so the input must be set before requestBuilder.build()
                // creates the request.
                val pairs = arrayOf(Pair("cardNumber", cardNumber), Pair("password", password))
                val dataBuilder = JobDataBuilder(1)
                for (pair in pairs) {
                    dataBuilder.put(pair.first, pair.second)
                }
                requestBuilder.workSpec.input = dataBuilder.build()
                val request = requestBuilder.build()
                // The request is enqueued before the payload fields are parsed. It is therefore
                // scheduled even when parsing pushId below throws and no notification is shown.
                JobManager.getInstance(applicationContext).enqueue(request)

                // Defaults for absent keys: empty strings and -1 ids. A payload without pushId
                // still produces a notification, and its deep link carries an empty newsItemId.
                var pushId = ""
                var articleId: Int = -1
                var labelId: Int = -1
                var title = ""
                var body = ""
                // pushId has the form "<id>|<number>|<number>"
                if (map.containsKey("pushId")) {
                    // Example: "abc|42|7" splits into ["abc", "42", "7"], giving pushId "abc",
                    // articleId 42 and labelId 7. Fewer than three parts throw
                    // IndexOutOfBoundsException, and a non-numeric second or third part throws
                    // NumberFormatException. Both are caught by the outer try, after the job has
                    // already been enqueued.
                    val pushIdParts = "${map["pushId"]}".split("|")
                    pushId = pushIdParts[0]
                    articleId = pushIdParts[1].toInt()
                    labelId = pushIdParts[2].toInt()
                }
                // The string template turns the map value into a String; an absent key keeps the
                // empty default.
                if (map.containsKey("title")) title = "${map["title"]}"
                if (map.containsKey("body")) body = "${map["body"]}"

                // Only the id, title and body of the NewsPush are read by showNewsNotification:
                // the id goes into the deep link, the title and body into the notification.
                showNewsNotification(NewsPush(pushId, articleId, labelId, title, body))
            } else if (map.containsKey("pushType") && map["pushType"] == "WeatherWarning") {
                // Warnings depend only on the warning setting; unlike articles, they need no login
                // and no credentials.
                if (!AppAccess.container().pushSettings().isWarningPushEnabled()) return
                var title = ""
                var body = ""
                if (map.containsKey("title")) title = "${map["title"]}"
                if (map.containsKey("body")) body = "${map["body"]}"
                // Each field starts at a fallback and is overwritten only when its key is present
                // and its value parses. A failed parse is swallowed by that field's own try and
                // leaves the fallback in place, so one bad field never drops the whole warning.
                // The type is nullable because the source lookup may return null.
                var warning_type: SourcesEnum? = SourcesEnum.Undefined
                var warning_intensity = IntensityEnum.Undefined
                var warning_start: LocalDateTime? = null
                var warning_end: LocalDateTime? = null
                var warning_creation: LocalDateTime? = null
                var warning_distance: Int? = null
                var warning_locName = ""
                var warning_locId: Int? = -1
                if (map.containsKey("warning_type")) try {
                    // If the lookup throws, the type stays Undefined. If it returns null, the type
                    // becomes null. The when below maps both of these to no warning at all.
                    warning_type = SourcesEnum.getSourceFromString("${map["warning_type"]}")
                } catch (_: Exception) {
                }

                if (map.containsKey("warning_intensity")) try {
                    val intensity = IntensityEnum.forName("${map["warning_intensity"]}")
                    // forName may return null. In that case the intensity keeps Undefined instead
                    // of becoming null, which keeps it non-null for the WeatherWarning
                    // constructor.
                    if (intensity != null) warning_intensity = intensity
                } catch (_: Exception) {
                }
                if (map.containsKey("warning_start")) {
                    val startText = map["warning_start"]
                    // Null or empty text is skipped before parsing. Instant.parse expects an
                    // ISO-8601 instant with a "Z" or offset suffix. The instant is converted to
                    // the device's current time zone, so the same payload shows different local
                    // times on devices set to different zones.
                    if (!startText.isNullOrEmpty()) try {
                        warning_start = Instant.parse("${map["warning_start"]}").toLocalDateTime(TimeZone.currentSystemDefault())
                    } catch (_: Exception) {
                    }
                }
                if (map.containsKey("warning_end")) {
                    val endText = map["warning_end"]
                    if (!endText.isNullOrEmpty()) try {
                        warning_end = Instant.parse("${map["warning_end"]}").toLocalDateTime(TimeZone.currentSystemDefault())
                    } catch (_: Exception) {
                    }
                }
                if (map.containsKey("warning_creation")) {
                    val creationText = map["warning_creation"]
                    if (!creationText.isNullOrEmpty()) try {
                        warning_creation = Instant.parse("${map["warning_creation"]}").toLocalDateTime(TimeZone.currentSystemDefault())
                    } catch (_: Exception) {
                    }
                }
                // The distance may arrive as a decimal string. For example, "12.4" becomes 12, and
                // "12.5" becomes 13 because roundToInt rounds halves toward positive infinity. A
                // non-numeric string, or "NaN", throws and leaves the distance null.
                if (map.containsKey("warning_distance")) try {
                    warning_distance =
                        map["warning_distance"]?.let { it.toDouble().roundToInt() }
                } catch (_: Exception) {
                }
                if (map.containsKey("warning_locName")) try {
                    warning_locName = "${map["warning_locName"]}"
                } catch (_: Exception) {
                }
                if (map.containsKey("warning_locId")) try {
                    warning_locId = "${map["warning_locId"]}".toInt()
                } catch (_: Exception) {
                }

                // The when is an expression, so it must cover every SourcesEnum value; adding a
                // value to the enum requires a new branch here. Each known source gets a
                // WarningTypeInfo with its key string, a localized name and definition, a flag and
                // a provider. When the payload title is empty, the localized name becomes the
                // notification title.
                val warning = when (warning_type) {
                    // The branches from here up to dwd_heat all pass false as the flag and
                    // WarningProvider.DWD as the provider. Their key strings repeat the enum
                    // constant's name.
                    SourcesEnum.dwd_thunderstorm -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_thunderstorm,
                                "dwd_thunderstorm",
                                getString(R.string.warning_event_type_thunderstorm),
                                getString(R.string.warning_event_type_thunderstorm_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_thunderstorm) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_wind -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_wind,
                                "dwd_wind",
                                getString(R.string.warning_event_type_wind),
                                getString(R.string.warning_event_type_wind_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_wind) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_tornado -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_tornado,
                                "dwd_tornado",
                                getString(R.string.warning_event_type_tornado),
                                getString(R.string.warning_event_type_tornado_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_tornado) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_rain -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_rain,
                                "dwd_rain",
                                getString(R.string.warning_event_type_heavyRain),
                                getString(R.string.warning_event_type_heavyRain_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_heavyRain) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_hail -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_hail,
                                "dwd_hail",
                                getString(R.string.warning_event_type_hail),
                                getString(R.string.warning_event_type_hail_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_hail) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_snowfall -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_snowfall,
                                "dwd_snowfall",
                                getString(R.string.warning_event_type_snowfall),
                                getString(R.string.warning_event_type_snowfall_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_snowfall) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_snowdrift -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_snowdrift,
                                "dwd_snowdrift",
                                getString(R.string.warning_event_type_snowdrift),
                                getString(R.string.warning_event_type_snowdrift_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_snowdrift) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_fog -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_fog,
                                "dwd_fog",
                                getString(R.string.warning_event_type_fog),
                                getString(R.string.warning_event_type_fog_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_fog) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_frost -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_frost,
                                "dwd_frost",
                                getString(R.string.warning_event_type_frost),
                                getString(R.string.warning_event_type_frost_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_frost) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_glaze -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_glaze,
                                "dwd_glaze",
                                getString(R.string.warning_event_type_glaze),
                                getString(R.string.warning_event_type_glaze_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_glaze) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    // This branch uses the glaze name, definition and fallback title strings. It
                    // therefore shows the same text as dwd_glaze while keeping its own enum value
                    // and key.
                    SourcesEnum.dwd_slipperiness -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_slipperiness,
                                "dwd_slipperiness",
                                getString(R.string.warning_event_type_glaze),
                                getString(R.string.warning_event_type_glaze_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_glaze) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_thaw -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_thaw,
                                "dwd_thaw",
                                getString(R.string.warning_event_type_thaw),
                                getString(R.string.warning_event_type_thaw_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_thaw) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_powerlinevibration -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_powerlinevibration,
                                "dwd_powerlinevibration",
                                getString(R.string.warning_event_type_powerlinevibration),
                                getString(R.string.warning_event_type_powerlinevibration_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_powerlinevibration) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.dwd_uv -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_uv,
                                "dwd_uv",
                                getString(R.string.warning_event_type_uv),
                                getString(R.string.warning_event_type_uv_def),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_uv) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    // For its definition, this branch takes the extendedDefinition string resource
                    // rather than a _def resource.
                    SourcesEnum.dwd_heat -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.dwd_heat,
                                "dwd_heat",
                                getString(R.string.warning_event_type_heat),
                                getString(R.string.warning_event_type_heat_extendedDefinition),
                                false,
                                WarningProvider.DWD
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.warning_event_type_heat) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    // From here to flashflood the sources have no dwd_ prefix. They pass true as
                    // the flag and WarningProvider.Kachelmann as the provider, and their names
                    // come from forecast string resources.
                    SourcesEnum.wind -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.wind,
                                "wind",
                                getString(R.string.forecast_Wind),
                                getString(R.string.static_forecast_windDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_Wind) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.rainfall -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.rainfall,
                                "rainfall",
                                getString(R.string.forecast_Rainfall),
                                getString(R.string.static_forecast_rainfall),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_Rainfall) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.stormtracking -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.stormtracking,
                                "stormtracking",
                                getString(R.string.forecast_Stormtracking),
                                getString(R.string.static_forecast_stormtrackingDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_Stormtracking) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.frost_2m -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.frost_2m,
                                "frost_2m",
                                getString(R.string.forecast_frost_2m),
                                getString(R.string.static_forecast_frost2mDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_frost_2m) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.frost_ground -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.frost_ground,
                                "frost_ground",
                                getString(R.string.forecast_frost_ground),
                                getString(R.string.static_forecast_frostGroundDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_frost_ground) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.heat -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.heat,
                                "heat",
                                getString(R.string.forecast_heat),
                                getString(R.string.static_forecast_heatDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_heat) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    SourcesEnum.snow -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.snow,
                                "snow",
                                getString(R.string.forecast_snow),
                                getString(R.string.static_forecast_snowDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_snow) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    // The definition here comes from the accumulated-rainfall string resource.
                    SourcesEnum.flashflood -> {
                        WeatherWarning(
                            WarningTypeInfo(
                                SourcesEnum.flashflood,
                                "flashflood",
                                getString(R.string.forecast_flashflood),
                                getString(R.string.static_forecast_accumulatedRainfallDefinition),
                                true,
                                WarningProvider.Kachelmann
                            ), warning_intensity,
                            if (title.isEmpty()) getString(R.string.forecast_flashflood) else title,
                            body,
                            warning_creation,
                            warning_start,
                            warning_end,
                            warning_distance,
                            warning_locName
                        )
                    }

                    // A payload with an unknown, unparsable or missing warning_type ends up here,
                    // and nothing is shown.
                    null, SourcesEnum.Undefined -> null
                }

                // Called for every WeatherWarning payload. A null warning is ignored inside, so it
                // produces no notification.
                showWarningNotification(warning)
            }

        } catch (e: Exception) {
            e.message
        }
    }

    fun showNewsNotification(news: NewsPush) {
        val deepLink = Uri.parse("${ResourceStrings.get(R.string.url_protocol)}://${ResourceStrings.get(R.string.url_addr)}").buildUpon()
            .appendPath("regional")
            .appendPath("newsItem")
            .appendQueryParameter("newsItemId", news.id)
            .build()

        // ACTION_VIEW with the deep link as data lets MainActivity read which item to open.
        // FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing
        // MainActivity in the task instead of starting a second copy on top.
        val intent = Intent(
            AppAccess
                .context()
                .applicationContext, MainActivity::class.java
        )
            .setAction(Intent.ACTION_VIEW)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .setData(deepLink)

        val stackBuilder = IntentStackBuilder(
            AppAccess
                .context()
                .applicationContext)

        stackBuilder.add(intent)

        // buildPendingIntent may return null. In that case nothing is posted, and the news push is
        // dropped without any error.
        val pendingIntent: PendingIntent? = stackBuilder.buildPendingIntent()

        if (pendingIntent != null) {
            val channelId = PushSettings.CHANNEL_ID
            val notification = buildNotification(news.title, news.body, pendingIntent)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created on every post. Android leaves an existing channel's
            // importance unchanged when the same id is registered again, so a setting the user has
            // changed for this channel is kept.
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            manager.createNotificationChannel(channel)
            // Random.nextInt() gives each notification an id that rarely repeats, so successive
            // pushes appear side by side instead of replacing each other. If two ids ever collide,
            // the later notification replaces the earlier one.
            manager.notify(Random.nextInt(), notification)
        }
    }

    /**
     * Follows the same flow as showNewsNotification. Here, however, the whole warning's toString()
     * is URL-encoded into the warning query parameter, so what the link carries depends entirely
     * on WeatherWarning's string form. Uri.encode escapes spaces and reserved characters, so the
     * text cannot break the link's structure.
     */
    fun showWarningNotification(warning: WeatherWarning?) {
        if (warning != null) {
            val deepLink =
                Uri.parse("${ResourceStrings.get(R.string.url_protocol)}://${ResourceStrings.get(R.string.url_addr)}/warnings/warnings/?warning=${Uri.encode(warning.toString())}")

            val intent = Intent(
                AppAccess
                    .context()
                    .applicationContext, MainActivity::class.java
            )
                .setAction(Intent.ACTION_VIEW)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .setData(deepLink)

            val stackBuilder = IntentStackBuilder(
                AppAccess
                    .context()
                    .applicationContext)

            stackBuilder.add(intent)

            val pendingIntent: PendingIntent? = stackBuilder.buildPendingIntent()

            // A null pending intent drops the warning without a notification, just like the news
            // path.
            if (pendingIntent != null) {
                val channelId = PushSettings.CHANNEL_ID
                val notification =
                    buildNotification(warning.title, warning.body, pendingIntent)
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                manager.createNotificationChannel(channel)
                // A random id here too, so several warnings can be shown at once.
                manager.notify(Random.nextInt(), notification)
            }
        }
    }

    /**
     * Shared by both show methods: it turns a title, a message and a tap action into a
     * Notification for the push channel. Title and message each pass through limitLength. The
     * message is set both as the content text and as the expanded style's text, so both places
     * show the same limited string.
     */
    fun buildNotification(
        title: String,
        message: String,
        pendingIntent: PendingIntent
    ): Notification {
        // The channel id is the same one the callers register with createNotificationChannel
        // before they call notify.
        val builder = NotificationBuilder(this, PushSettings.CHANNEL_ID)
        builder.contentTitle = NotificationBuilder.limitLength(title)
        builder.contentText = NotificationBuilder.limitLength(message)
        val style = ExpandedTextStyle()
        style.text = NotificationBuilder.limitLength(message)
        builder.setStyle(style)
        builder.notification.icon = R.drawable.ic_notification
        builder.priority = 4
        builder.setAutoCancel(true)
        // This pending intent is the one a caller built around the deep-link intent, so it decides
        // what the notification opens.
        builder.contentIntent = pendingIntent
        builder.label = ""

        return builder.build()
    }

    companion object {
        @JvmField
        val channelName: String = PushSettings.CHANNEL_NAME
    }
}
