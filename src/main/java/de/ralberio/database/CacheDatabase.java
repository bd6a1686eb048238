/*
 * Abstract database with accessors for four DAOs. The volatile instance field makes a shared
 * instance visible across threads, and migrations holds the migration set used with it.
 */
package de.ralberio.database;

import unnamed.CacheDao;
import unnamed.DatabaseBase;
import unnamed.DatabaseMigrations;
import unnamed.ImageCacheDao;
import unnamed.LoginDao;
import unnamed.SettingsDao;

public abstract class CacheDatabase extends DatabaseBase {
   
   public static volatile CacheDatabase instance;
   public static final DatabaseMigrations migrations = new DatabaseMigrations(29);

   public abstract CacheDao cacheDao();

   public abstract SettingsDao settingsDao();

   public abstract ImageCacheDao imageCacheDao();

   public abstract LoginDao loginDao();
}
