// Stand-in for Room's RoomDatabase and its open delegate and invalidation tracker (androidx.room),
// which no registry here serves as a jar: plain SQLite through the framework's SQLiteOpenHelper.
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class DatabaseBase {
    lateinit var writableDatabase: SQLiteDatabase
    lateinit var invalidationTracker: TableTracker

    abstract fun createOpenDelegate(): OpenDelegate

    abstract fun createInvalidationTracker(): TableTracker

    abstract fun createAutoMigrations(specs: LinkedHashMap<*, *>): List<*>

    abstract fun getRequiredAutoMigrationSpecClasses(): Set<*>

    abstract fun getRequiredTypeConverterClasses(): LinkedHashMap<*, *>

    /**
     * Opens the database file [name], creating its tables, or running [migrate] (old and new
     * version) on a file of an older version and then creating the tables it lacks. As Room does,
     * it fails when the database asks for auto-migration specs or type converters, since none is
     * provided here.
     */
    fun open(context: Context, name: String, migrate: (SQLiteDatabase, Int, Int) -> Unit) {
        check(getRequiredAutoMigrationSpecClasses().isEmpty() && createAutoMigrations(LinkedHashMap<Any, Any>()).isEmpty()) {
            "no auto-migration spec is provided"
        }
        check(getRequiredTypeConverterClasses().values.all { (it as List<*>).isEmpty() }) { "no type converter is provided" }
        val delegate = createOpenDelegate()
        invalidationTracker = createInvalidationTracker()
        // Opens the file at once and never checks a schema identity hash, unlike Room, which opens
        // lazily on first use and rejects a file whose stored hash differs from the schema's.
        writableDatabase = object : SQLiteOpenHelper(context, name, null, delegate.version) {
            override fun onCreate(db: SQLiteDatabase) = delegate.createAllTables(db)

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                migrate(db, oldVersion, newVersion)
                delegate.createAllTables(db)
            }
        }.writableDatabase
    }
}

/** The schema [version] and the statements that create its tables when missing. */
abstract class OpenDelegate(val version: Int) {
    abstract fun createAllTables(db: SQLiteDatabase)
}

/** Keeps the names of the tables whose changes observers are told of. */
class TableTracker(
    val database: DatabaseBase,
    val shadowTables: Map<*, *>,
    val viewTables: Map<*, *>,
    vararg val tableNames: String,
)
