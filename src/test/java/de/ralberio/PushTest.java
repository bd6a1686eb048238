/*
 * Delivers pushes and token changes to NotificationService under Robolectric and checks the jobs,
 * notifications, links and registrations they produce. deliver creates and starts the service with
 * an intent and idles the main looper. push builds a receive intent from key, value pairs, and
 * link reads the target of a notification's tap. Job counts are compared with the size taken
 * before each push, so earlier requests in the shared list do not matter.
 */
package de.ralberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.ralberio.classes.NotificationService;
import de.ralberio.database.CacheDatabase;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppLocator;
import unnamed.JobManager;
import unnamed.JobRequest;
import unnamed.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<JobRequest> jobs = JobManager.Companion.getInstance(app).getRequests();

  public static void deliver(Intent intent) {
    Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    // Idling lets work the service posted to the main looper finish before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Delivers a push of key, value pairs. */
  static void push(String... pairs) {
    Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
    // The count must be even: push("a", "1", "b") reads past the end and throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) {
      intent.putExtra(pairs[i], pairs[i + 1]);
    }
    deliver(intent);
  }

  private List<Notification> notifications() {
    return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  private static String title(Notification notification) {
    // For a notification without a title, getCharSequence returns null and toString throws.
    return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
  }

  /** The link that tapping the notification opens. */
  static String link(Notification notification) {
    Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
    // The last saved intent of the content PendingIntent carries the link.
    return intents[intents.length - 1].getDataString();
  }

  private static void signIn() {
    // The card number is Login's primary key, so calling this twice in one test makes execSQL
    // throw.
    CacheDatabase.instance.getWritableDatabase().execSQL("INSERT INTO Login VALUES (?, ?)", new Object[] {"1234", "secret"});
  }

  @Test
  public void newsPushEnqueuesTheJobAndNotifies() {
    signIn();
    int before = jobs.size();
    push("pushType", "Article", "pushId", "42|7|9", "title", "New article", "body", "Read it");

    assertEquals(before + 1, jobs.size());
    assertEquals(Map.of("cardNumber", "1234", "password", "secret"), jobs.get(before).getWorkSpec().getInput());
    Notification notification = notifications().get(0);
    assertEquals("New article", title(notification));
    assertEquals("Read it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Tapping opens the news-item route with the id 42 taken from the pushId.
    assertEquals("https://ralberio.invalid/regional/newsItem?newsItemId=42", link(notification));
    assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void newsPushNeedsTheSwitchAUserAndAWholePushId() {
    int before = jobs.size();
    push("pushType", "Article", "pushId", "42|7|9", "title", "Nobody signed in");
    assertEquals(before, jobs.size());

    signIn();
    CacheDatabase.instance.settingsDao().put("news_push", "false");
    push("pushType", "Article", "pushId", "42|7|9", "title", "Switched off");
    assertEquals(before, jobs.size());
    // With the news switch off, neither a job nor a notification appears, even while a user is
    // signed in.
    assertTrue(notifications().isEmpty());

    CacheDatabase.instance.settingsDao().put("news_push", "true");
    push("pushType", "Article", "pushId", "42", "title", "No numbers");
    // Only notifications are checked here, for a pushId without the "|"-separated numbers.
    assertTrue(notifications().isEmpty());
  }

  @Test
  public void warningPushNotifiesAndItsLinkShowsTheWarning() throws Exception {
    // The empty title makes the notification take its title from the warning type. "tomorrow" is
    // not a date-time, and the test expects the distance "12.6" back as 13.
    push("pushType", "WeatherWarning", "warning_type", "dwd_wind", "warning_intensity", "Severe",
        "warning_start", "2026-12-15T20:00:00Z", "warning_end", "tomorrow", "warning_distance", "12.6",
        "warning_locName", "Hamburg", "title", "", "body", "Gusts up to 90 km/h");

    Notification notification = notifications().get(0);
    assertEquals("Wind", title(notification));
    String link = link(notification);
    assertTrue(link.startsWith("https://ralberio.invalid/warnings/warnings/?warning="));
    JSONObject warning = new JSONObject(android.net.Uri.parse(link).getQueryParameter("warning"));
    assertEquals("Severe", warning.getString("intensity"));
    assertEquals(13, warning.getInt("distance"));
    assertTrue(warning.has("start"));
    assertFalse(warning.has("end"));

    // Opening the link shows the warning screen with the type's title and the body, which closes
    // the loop from push to screen.
    assertEquals(List.of("Weather warning", "Wind", "Gusts up to 90 km/h"), MainActivityTest.screen(MainActivityTest.launch(link)));
  }

  @Test
  public void warningTypesGiveTheirTitlesAndUnknownOnesNothing() {
    push("pushType", "WeatherWarning", "warning_type", "dwd_slipperiness", "warning_intensity", "bogus");
    push("pushType", "WeatherWarning", "warning_type", "frost_2m");
    push("pushType", "WeatherWarning", "warning_type", "flashflood", "title", "Given title");
    // An unknown type and a missing type post nothing, which leaves three notifications.
    push("pushType", "WeatherWarning", "warning_type", "hurricane");
    push("pushType", "WeatherWarning");
    Map<String, String> links = new java.util.HashMap<>();
    for (Notification notification : notifications()) {
      // The map is keyed by title, so two notifications with the same title would collapse into
      // one entry; the size check at the end still counts all of them.
      links.put(title(notification), link(notification));
    }
    assertEquals(java.util.Set.of("Glaze", "Frost", "Given title"), links.keySet());
    assertTrue(links.get("Glaze").contains(android.net.Uri.encode("\"intensity\":\"Undefined\"")));

    CacheDatabase.instance.settingsDao().put("warning_push", "false");
    push("pushType", "WeatherWarning", "warning_type", "dwd_wind");
    // With the warning switch off, the new push adds nothing, so the count stays at three.
    assertEquals(3, notifications().size());
  }

  @Test
  public void newTokenIsSavedAndMovesTheRegistration() throws InterruptedException {
    CacheDatabase.instance.settingsDao().put("push_token", "old");
    PushBackend.INSTANCE.getRegistrations().add("old");
    deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "new"));
    assertEquals("new", AppLocator.session().pushSettings().token());
    // The token is asserted right after deliver, but the registration change is checked only
    // through WidgetTest.await.
    WidgetTest.await(() -> PushBackend.INSTANCE.getRegistrations().contains("new"));
    assertFalse(PushBackend.INSTANCE.getRegistrations().contains("old"));
  }
}
