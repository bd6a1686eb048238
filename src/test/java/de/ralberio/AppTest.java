/*
 * Checks the application's startup and the cache database under Robolectric, which creates the
 * application before each test, so startup has already run. The tests cover the statics and
 * notification channel set at start, the notification check and the app-settings intent. They also
 * cover the schema, the DAOs and the push switches, and the upgrade path, reading tables through
 * the strings helper.
 */
package de.ralberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.ralberio.database.CacheDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppDependencies;
import unnamed.NavDefaults;
import unnamed.NotificationChannels;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void startSetsTheStaticsAndCreatesTheChannel() {
    assertSame(app, WeatherApplication.instance);
    assertTrue(WeatherApplication.dependencies != null);
    // The registry holds the same instance as NavDefaults.host under "NavHost", not an equal copy.
    assertSame(NavDefaults.host, WeatherApplication.navHost.get("NavHost"));
    NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel(NotificationChannels.channelId);
    assertEquals("ProfiNorsaLix Messages Channel", channel.getDescription());
    assertEquals(app.getColor(R.color.md_theme_error), channel.getLightColor());
    assertArrayEquals(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400}, channel.getVibrationPattern());
  }

  @Test
  public void notificationsAllowedNeedsThePermissionAndTheSwitch() {
    // Robolectric does not grant POST_NOTIFICATIONS by default, so this starts false. The last
    // step shows that the permission alone is not enough once notifications are disabled.
    assertFalse(WeatherApplication.notificationsAllowed());
    shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    assertTrue(WeatherApplication.notificationsAllowed());
    shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    assertFalse(WeatherApplication.notificationsAllowed());
  }

  @Test
  public void openAppSettingsShowsThisPackagesDetails() {
    WeatherApplication.instance.openAppSettings();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
    assertEquals("package:de.ralberio", started.getDataString());
    // assertEquals compares the whole flag set, so any flag besides FLAG_ACTIVITY_NEW_TASK fails
    // the test.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
  }

  @Test
  public void cacheDatabaseHoldsTheTablesDaosAndSettings() {
    CacheDatabase db = CacheDatabase.instance;
    // The names sort alphabetically, and NOT LIKE 'android%' drops the android_metadata table that
    // the platform adds.
    assertEquals(Arrays.asList("Cache", "ImageCache", "Login", "Settings"),
        strings(db.getWritableDatabase(), "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' ORDER BY name"));
    // Repeated getters give the same DAO, so PushSettings and direct writes share one object.
    assertSame(db.settingsDao(), db.settingsDao());
    assertSame(db.loginDao(), db.loginDao());
    // The tracker lists the tables in DaoFactory's index order, not alphabetically.
    assertArrayEquals(new String[] {"Cache", "Settings", "ImageCache", "Login"}, db.getInvalidationTracker().getTableNames());

    AppDependencies container = WeatherApplication.dependencies;
    assertFalse(container.userRepository().isLoggedIn());
    db.getWritableDatabase().execSQL("INSERT INTO Login VALUES (?, ?)", new Object[] {"1234", "secret"});
    assertEquals("1234", container.userRepository().cardNumber());
    // getValue runs the lazy query; the row was inserted before it, so the query sees "secret".
    assertEquals("secret", container.credentialStore().password().getValue());
    assertTrue(container.pushSettings().isNewsPushEnabled());
    db.settingsDao().put("news_push", "false");
    assertFalse(container.pushSettings().isNewsPushEnabled());
    // isEnabled is still true because the warning switch alone keeps it true until that switch is
    // also set to "false".
    assertTrue(container.settings().isEnabled());
    db.settingsDao().put("warning_push", "false");
    assertFalse(container.settings().isEnabled());
  }

  @Test
  public void anOlderDatabaseIsMigrated() {
    SQLiteDatabase old = CacheDatabase.instance.getWritableDatabase();
    old.execSQL("INSERT INTO Cache VALUES (?, ?)", new Object[] {"forecast", "sunny"});
    CacheDatabase.instance.settingsDao().put("push_token", "kept");
    // Marks the file as older and closes it, so the next container reopens it and runs the
    // migration.
    old.setVersion(28);
    old.close();

    new AppDependencies(app);
    SQLiteDatabase migrated = CacheDatabase.instance.getWritableDatabase();
    assertEquals(29, migrated.getVersion());
    // The query succeeds on an empty Cache table, so the cached row is gone while Settings keeps
    // the token.
    assertEquals(List.of(), strings(migrated, "SELECT value FROM Cache"));
    assertEquals("kept", CacheDatabase.instance.settingsDao().get("push_token"));
    assertNull(CacheDatabase.instance.settingsDao().get("missing"));
  }

  static List<String> strings(SQLiteDatabase db, String sql) {
    List<String> values = new ArrayList<>();
    // try-with-resources closes the cursor. A query with no rows gives an empty list.
    try (Cursor cursor = db.rawQuery(sql, null)) {
      while (cursor.moveToNext()) {
        values.add(cursor.getString(0));
      }
    }
    return values;
  }
}
