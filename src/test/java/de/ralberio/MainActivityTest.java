/*
 * Launches MainActivity under Robolectric and checks its window setup, push-token fetch and
 * deep-link routing. launch builds the activity through setup with an optional view link. texts,
 * find and screen walk the view tree under the content view, and Start and PushTest also use them
 * to read what is shown. Each deep-link step feeds a new intent to the running activity and
 * compares the texts of the whole screen.
 */
package de.ralberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import de.ralberio.classes.NotificationService;
import de.ralberio.database.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppLocator;
import unnamed.ComposeHostView;
import unnamed.EdgeToEdge;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  public static MainActivity launch(String link) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    // Without a link the intent has no data, so the navigator leaves the start screen as it is.
    if (link != null) {
      intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    // setup moves the activity to resumed and visible, so its content is built when launch
    // returns.
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    // EditText and Button extend TextView, so an empty field adds "" and a button adds its label,
    // as the search-screen check expects.
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }

  static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    // The instanceof test ends the loop at once for a view that is not a group. The search is
    // depth-first and returns the first match, checking the view itself first, or null if nothing
    // matches.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  public static List<String> screen(MainActivity activity) {
    return texts(activity.findViewById(android.R.id.content));
  }

  @Test
  public void startSetsUpTheWindowContentAndPushToken() {
    // The permission is granted before launch so the token can be fetched; the next test shows
    // that no token is saved without it.
    shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    MainActivity activity = launch(null);

    assertSame(activity, AppLocator.session().activity);
    assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertFalse(activity.getActionBar().isShowing());
    assertEquals(0, activity.getWindow().getStatusBarColor());
    assertEquals(EdgeToEdge.lightScrim, activity.getWindow().getNavigationBarColor());
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
        activity.getWindow().getInsetsController().getSystemBarsBehavior());
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof ComposeHostView);
    assertEquals(List.of(app.getString(R.string.screen_overview)), screen(activity));
    View decor = activity.getWindow().getDecorView();
    assertSame(activity, decor.getTag(R.id.view_tree_lifecycle_owner));
    assertSame(activity, decor.getTag(R.id.view_tree_view_model_store_owner));
    assertSame(activity, decor.getTag(R.id.view_tree_saved_state_registry_owner));
    assertTrue(WeatherApplication.widgetManager != null);
    // The token saved in Settings must equal the one FirebaseMessaging returns.
    assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), AppLocator.session().pushSettings().token());
  }

  @Test
  public void pushTokenIsNotFetchedWhenPushOrNotificationsAreOff() {
    launch(null);
    assertNull(AppLocator.session().pushSettings().token());

    shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
    CacheDatabase.instance.settingsDao().put("news_push", "false");
    CacheDatabase.instance.settingsDao().put("warning_push", "false");
    // The permission is granted now, but both switches are off, so isEnabled is false and there is
    // still no token: both conditions are needed.
    launch(null);
    assertNull(AppLocator.session().pushSettings().token());
  }

  @Test
  public void deepLinksOpenTheirScreens() {
    MainActivity activity = launch("ralberio://open/weather/overview/?location=Hamburg");
    // The path "/weather/overview/" names the location argument, so the screen shows the title and
    // "Hamburg".
    assertEquals(List.of("Weather overview", "Hamburg"), screen(activity));

    // An https link with a different host still routes by its path alone.
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ralberio.invalid/regional/newsItem?newsItemId=42")));
    assertEquals(List.of("News", "42"), screen(activity));

    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ralberio://open/weather/search/?widgetId=7")));
    // The texts are the title, the widget id argument, the empty search field and the Save button.
    assertEquals(List.of("Search location", "7", "", "Save"), screen(activity));

    String warning = "{\"title\":\"Storm\",\"body\":\"Gusts up to 90 km/h\"}";
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW,
        Uri.parse("https://ralberio.invalid/warnings/warnings/?warning=" + Uri.encode(warning))));
    assertEquals(List.of("Weather warning", "Storm", "Gusts up to 90 km/h"), screen(activity));

    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ralberio://open/settings/?x=1")));
    activity.onNewIntent(new Intent(Intent.ACTION_MAIN));
    // An unknown route and an intent with no data both leave the warning screen in place.
    assertEquals(List.of("Weather warning", "Storm", "Gusts up to 90 km/h"), screen(activity));
  }
}
