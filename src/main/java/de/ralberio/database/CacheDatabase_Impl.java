/*
 * Concrete database in which each DAO is built lazily on first access and then reused. It declares
 * no auto-migrations, no auto-migration specs and no type converters. Change tracking covers the
 * four tables, and opening is delegated to CacheDatabaseOpenDelegate.
 */
package de.ralberio.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;

import unnamed.CacheDao;
import unnamed.CacheDatabaseOpenDelegate;
import unnamed.DaoFactory;
import unnamed.ImageCacheDao;
import unnamed.LoginDao;
import unnamed.OpenDelegate;
import unnamed.SettingsDao;
import unnamed.TableTracker;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDatabase_Impl extends CacheDatabase {
  public final Lazy cacheDaoLazy;

  public final Lazy settingsDaoLazy;

  public final Lazy imageCacheDaoLazy;

  public final Lazy loginDaoLazy;

  // Each Lazy wraps a factory with its own index, 0 to 3, and each index must match the accessor
  // that reads it. Kotlin's default lazy is synchronized, so concurrent first calls still build a
  // single DAO.
  public CacheDatabase_Impl() {
    this.cacheDaoLazy = LazyKt.lazy(new DaoFactory(this, 0));
    this.settingsDaoLazy = LazyKt.lazy(new DaoFactory(this, 1));
    this.imageCacheDaoLazy = LazyKt.lazy(new DaoFactory(this, 2));
    this.loginDaoLazy = LazyKt.lazy(new DaoFactory(this, 3));
  }

  @Override
  public final List createAutoMigrations(LinkedHashMap specs) {
    return new ArrayList();
  }

  @Override
  public final TableTracker createInvalidationTracker() {
    LinkedHashMap shadowTables = new LinkedHashMap();
    LinkedHashMap viewTables = new LinkedHashMap();
    return new TableTracker(this, shadowTables, viewTables, "Cache", "Settings", "ImageCache", "Login");
  }

  @Override
  public final Set getRequiredAutoMigrationSpecClasses() {
    return new LinkedHashSet();
  }

  @Override
  public final LinkedHashMap getRequiredTypeConverterClasses() {
    LinkedHashMap converters = new LinkedHashMap();
    List none = CollectionsKt.emptyList();
    converters.put(JvmClassMappingKt.getKotlinClass(CacheDao.class), none);
    converters.put(JvmClassMappingKt.getKotlinClass(SettingsDao.class), none);
    converters.put(JvmClassMappingKt.getKotlinClass(ImageCacheDao.class), none);
    converters.put(JvmClassMappingKt.getKotlinClass(LoginDao.class), none);
    return converters;
  }

  @Override
  public OpenDelegate createOpenDelegate() {
    return new CacheDatabaseOpenDelegate(this);
  }

  @Override
  public CacheDao cacheDao() {
    return (CacheDao)this.cacheDaoLazy.getValue();
  }

  @Override
  public SettingsDao settingsDao() {
    return (SettingsDao)this.settingsDaoLazy.getValue();
  }

  @Override
  public ImageCacheDao imageCacheDao() {
    return (ImageCacheDao)this.imageCacheDaoLazy.getValue();
  }

  @Override
  public LoginDao loginDao() {
    return (LoginDao)this.loginDaoLazy.getValue();
  }
}
