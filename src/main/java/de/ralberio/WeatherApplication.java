/*
 * Application subclass whose onCreate fills the static fields used elsewhere (dependencies,
 * instance, navHost) and registers a notification channel with lights and vibration. It also
 * offers a static check of whether notifications may be posted and a method that opens this app's
 * system settings page. widgetManager is never assigned in this class, so readers must allow for
 * null.
 */
package de.ralberio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import unnamed.AppDependencies;
import unnamed.AppLocator;
import unnamed.NavDefaults;
import unnamed.NavHostRegistry;
import unnamed.NotificationChannels;
import unnamed.NotificationManagerWrapper;
import unnamed.PermissionCompat;
import unnamed.WidgetUpdater;

public final class WeatherApplication extends Application {

  public static WeatherApplication instance = null;
  public static AppDependencies dependencies = null;
  public static NavHostRegistry navHost = null;
  /**
   * Only read elsewhere; readers such as the pinned-widget receiver check it for null first.
   */
  public static WidgetUpdater widgetManager;

  /**
   * True only when both checks pass. On API 33 and up the POST_NOTIFICATIONS runtime permission
   * must be granted, while below 33 that part counts as granted. The user must also not have
   * turned notifications off for the app. Example: API 32 with notifications switched off in
   * settings returns false.
   */
  public static boolean notificationsAllowed() {
    boolean notificationsGranted = true;

    if (Build.VERSION.SDK_INT >= 33) {
      notificationsGranted = PermissionCompat.checkSelfPermission(AppLocator.application(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }
    WeatherApplication application = AppLocator.application();

    boolean notificationsEnabled = new NotificationManagerWrapper(application).manager.areNotificationsEnabled();

    return notificationsGranted && notificationsEnabled;
  }

  /**
   * Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK is required because
   * the activity is started from the application context, not from an activity.
   */
  public final void openAppSettings() {
    Intent intent =
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(
                            Uri.fromParts(
                                    "package",
                                    getPackageName(),
                                    null));
    startActivity(
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  @Override
  public final void onCreate() {
    super.onCreate();
    dependencies = new AppDependencies(this);
    instance = (WeatherApplication) getApplicationContext();
    navHost = new NavHostRegistry(10);
    NavHostRegistry.register(AppLocator.registry(), "NavHost", NavDefaults.host);

    // This runs on every process start; creating a channel whose id already exists does not reset
    // settings the user has changed.
    NotificationChannel channel =
            new NotificationChannel(
                    NotificationChannels.channelId,
                    NotificationChannels.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription(
            "ProfiNorsaLix Messages Channel");
    channel.enableLights(true);
    channel.setLightColor(
            getColor(R.color.md_theme_error));
    channel.enableVibration(true);
    // Values are milliseconds: the first is the wait before vibrating, then on and off durations
    // alternate.
    long[] vibrationPattern = {100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L};

    channel.setVibrationPattern(vibrationPattern);

    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    nm.createNotificationChannel(channel);
  }

}
