/*
 * Defines the SQLite schema of the cache database and the small DAOs that read and write it. The
 * open delegate creates four keyed tables, the migration drops the two cache tables on any
 * upgrade, and DaoFactory picks a DAO by table index. SettingsDao and LoginDao go through
 * firstString, which reads one column of the first row.
 */
package unnamed

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import de.ralberio.database.CacheDatabase

class CacheDatabaseOpenDelegate(private val database: CacheDatabase) : OpenDelegate(CacheDatabase.migrations.version) {
    override fun createAllTables(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Cache (key TEXT PRIMARY KEY NOT NULL, value TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS Settings (key TEXT PRIMARY KEY NOT NULL, value TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS ImageCache (url TEXT PRIMARY KEY NOT NULL, image BLOB)")
        db.execSQL("CREATE TABLE IF NOT EXISTS Login (cardNumber TEXT PRIMARY KEY NOT NULL, password TEXT)")
    }
}

/** The schema [version]; a database of an older version loses its cached rows. */
class DatabaseMigrations(val version: Int) : (SQLiteDatabase, Int, Int) -> Unit {
    /**
     * Both versions are ignored: any upgrade drops Cache and ImageCache and leaves Settings and
     * Login, so the saved push token and login survive.
     */
    override fun invoke(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS Cache")
        db.execSQL("DROP TABLE IF EXISTS ImageCache")
    }
}

/** Builds DAO [index] (0 Cache, 1 Settings, 2 ImageCache, 3 Login). */
class DaoFactory(private val database: CacheDatabase, private val index: Int) : () -> Any {
    /**
     * Any index other than 0, 1 or 2, such as 3 or 9, builds a LoginDao.
     */
    override fun invoke(): Any = when (index) {
        0 -> CacheDao()
        1 -> SettingsDao(database)
        2 -> ImageCacheDao()
        else -> LoginDao(database)
    }
}

private fun DatabaseBase.firstString(sql: String, vararg args: String): String? =
    writableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getString(0) else null }

class CacheDao

class ImageCacheDao

class SettingsDao(private val database: DatabaseBase) {
    fun get(key: String) = database.firstString("SELECT value FROM Settings WHERE key = ?", key)

    fun put(key: String, value: String?) {
        val row = ContentValues()
        row.put("key", key)
        row.put("value", value)
        // key is the primary key, so CONFLICT_REPLACE turns a second put of the same key into an
        // overwrite. A null value stores NULL, which get reads back as null.
        database.writableDatabase.insertWithOnConflict("Settings", null, row, SQLiteDatabase.CONFLICT_REPLACE)
    }
}

class LoginDao(private val database: DatabaseBase) {
    fun cardNumber() = database.firstString("SELECT cardNumber FROM Login LIMIT 1")

    fun password() = database.firstString("SELECT password FROM Login LIMIT 1")
}
