package de.ralberio;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import unnamed.AppDependencies;
import unnamed.AppLocator;
import unnamed.NavDefaults;
import unnamed.NavHostRegistry;
import unnamed.NotificationChannels;
import unnamed.NotificationManagerWrapper;
import unnamed.PermissionCompat;
import unnamed.WidgetUpdater;

/**
 * Application entry point. It holds process-wide statics and creates the notification channel on
 * every start.
 */
public final class WeatherApplication extends Application {

  public static WeatherApplication instance = null;
  public static AppDependencies dependencies = null;
  public static NavHostRegistry navHost = null;
  public static WidgetUpdater widgetManager;

  /**
   * True only if the POST_NOTIFICATIONS runtime permission is granted and notifications are
   * enabled for the app. Below API 33 the permission part is always true.
   */
  public static boolean notificationsAllowed() {
    boolean notificationsGranted = true;

    if (Build.VERSION.SDK_INT >= 33) {
      // 0 is PackageManager.PERMISSION_GRANTED.
      notificationsGranted = PermissionCompat.checkSelfPermission(AppLocator.application(), "android.permission.POST_NOTIFICATIONS") == 0;
    }
    WeatherApplication application = AppLocator.application();

    boolean notificationManagerCompat = new NotificationManagerWrapper(application).manager.areNotificationsEnabled();

    return notificationsGranted && notificationManagerCompat;
  }

  /**
   * Opens the system details page for this package. FLAG_ACTIVITY_NEW_TASK is required because
   * this starts from the application, not an activity.
   */
  public final void openAppSettings() {
    Intent intent =
            new Intent(
                    "android.settings."
                            + "APPLICATION_DETAILS_SETTINGS")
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
    Context appContext = getApplicationContext();
    // Until this runs, readers of instance see null.
    instance = (WeatherApplication) appContext;
    navHost = new NavHostRegistry(10);
    NavHostRegistry.register(AppLocator.registry(), "NavHost", NavDefaults.host);

    // Creating a channel whose id already exists does not change its importance, lights or
    // vibration. Edits to these only reach fresh installs or a new channel id.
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
    // Alternating off and on durations in milliseconds, starting with a 100 ms wait. The nine
    // entries total 2800 ms.
    long[] values =
            new long[9];
    values[0] = 100L;
    values[1] = 200L;
    values[2] = 300L;
    values[3] = 400L;
    values[4] = 500L;
    values[5] = 400L;
    values[6] = 300L;
    values[7] = 200L;
    values[8] = 400L;

    channel.setVibrationPattern(values);

    Object systemService = getSystemService("notification");
    NotificationManager nm = (NotificationManager) systemService;

    nm.createNotificationChannel(channel);
  }

}
