/*
 * Builds the app's shared objects around one cache database. The container opens the database,
 * publishes it as CacheDatabase.instance and wraps its settings and login DAOs. AppLocator and the
 * small objects after it read the application's static fields, so Java and Kotlin callers reach
 * the same container, application and nav-host registry. PushSettings queries the Settings table
 * on every call, so a value written through the DAO shows at once.
 */
package unnamed

import android.app.Activity
import android.content.Context
import de.ralberio.WeatherApplication
import de.ralberio.database.CacheDatabase
import de.ralberio.database.CacheDatabase_Impl

/** The app's one container, made when the application starts. */
class AppDependencies(context: Context) {
    /** The activity of this session. */
    @JvmField var activity: Activity? = null

    /**
     * This is declared before pushSettings and users because properties initialize in order and
     * those two call DAO getters on it. Setting instance here means that a second container, as
     * the migration test builds, replaces the first container's database for every static reader.
     */
    private val database = CacheDatabase_Impl().apply {
        open(context, "cache.db", CacheDatabase.migrations)
        CacheDatabase.instance = this
    }
    private val pushSettings = PushSettings(database.settingsDao())
    private val users = UserRepository(database.loginDao())

    /**
     * settings() and pushSettings() return the same object, as do userRepository() and
     * credentialStore().
     */
    fun settings() = pushSettings

    fun pushSettings() = pushSettings

    fun userRepository() = users

    fun credentialStore() = users
}

/** The signed-in user, if any. */
class UserRepository(private val dao: LoginDao) {
    fun isLoggedIn() = dao.cardNumber() != null

    fun cardNumber() = dao.cardNumber()

    /**
     * Each call returns a new Lazy. The query runs when that Lazy's value is first read, and that
     * Lazy then keeps the result.
     */
    fun password() = lazy { dao.password() }
}

object AppLocator {
    @JvmStatic fun session(): AppDependencies = WeatherApplication.dependencies

    @JvmStatic fun application(): WeatherApplication = WeatherApplication.instance

    @JvmStatic fun registry(): NavHostRegistry = WeatherApplication.navHost
}

object AppAccess {
    fun container() = AppLocator.session()

    fun context(): Context = AppLocator.application()
}

object ResourceStrings {
    @JvmStatic fun get(id: Int): String = AppLocator.application().getString(id)
}

/** The push token and the switches for news and warning pushes; a switch is on unless set off. */
class PushSettings(private val dao: SettingsDao) {
    fun token() = dao.get(TOKEN)

    suspend fun saveToken(token: String) = dao.put(TOKEN, token)

    /**
     * Only the exact text "false" turns a switch off. No row, a NULL value or "False" all count as
     * on.
     */
    fun isNewsPushEnabled() = dao.get(NEWS_PUSH) != "false"

    fun isWarningPushEnabled() = dao.get(WARNING_PUSH) != "false"

    fun isEnabled() = isNewsPushEnabled() || isWarningPushEnabled()

    companion object {
        const val CHANNEL_ID = "weather_messages"
        const val CHANNEL_NAME = "Weather messages"
        const val TOKEN = "push_token"
        const val NEWS_PUSH = "news_push"
        const val WARNING_PUSH = "warning_push"
    }
}

object NotificationChannels {
    @JvmField val channelId = PushSettings.CHANNEL_ID
    @JvmField val channelName = PushSettings.CHANNEL_NAME
}
