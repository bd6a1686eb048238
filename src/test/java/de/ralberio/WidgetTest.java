/*
 * Robolectric tests for the app's three widget receivers, the screens their buttons open, the
 * boot-time update alarm and the receivers that record a pinned shortcut or widget. Each test
 * creates widgets through the shadow AppWidgetManager and reads back the view drawn for a widget
 * id. Work queued on the main looper is run with idle after each click or broadcast, while results
 * that arrive from a background thread are polled with await. Text lists, activity launches and
 * view lookups come from the helpers in MainActivityTest.
 */
package de.ralberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import de.ralberio.database.CacheDatabase;
import de.ralberio.ui.PinnedShortcutReceiver;
import de.ralberio.ui.PinnedWidgetReceiver;
import de.ralberio.widget.receiver.AppWidgetDetailReceiver;
import de.ralberio.widget.receiver.AppWidgetOverviewReceiver;
import de.ralberio.widget.receiver.AppWidgetTodayReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
  /**
   * Robolectric builds a new application for every test, so widgets and started activities from
   * one test are not seen by the next.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Shadow of the app's AppWidgetManager: createWidget hands out a new widget id, and getViewFor
   * gives the view built from the RemoteViews last sent for that id.
   */
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

  private View view(int id) {
    return widgets.getViewFor(id);
  }

  /**
   * Runs the main looper after the click, so whatever the click sends, and any redraw it causes,
   * has happened before the test asserts.
   */
  private void click(int widgetId, int viewId) {
    view(widgetId).findViewById(viewId).performClick();
    idle();
  }

  /**
   * Robolectric's paused main looper leaves posted work undone until this runs it.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for work launched on the IO dispatcher. */
  static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Polls up to 100 times, 50 ms apart, about five seconds in all, and runs the main looper each
    // round so results posted back from the background appear; if done is still false afterwards,
    // the assertTrue below fails the test.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      idle();
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void widgetsDrawTitleLocationAndButtons() {
    // All three receivers use the same layout resource, and the first text names the kind of
    // widget.
    int detail = widgets.createWidget(AppWidgetDetailReceiver.class, R.layout.widget);
    int overview = widgets.createWidget(AppWidgetOverviewReceiver.class, R.layout.widget);
    int today = widgets.createWidget(AppWidgetTodayReceiver.class, R.layout.widget);
    assertEquals(List.of("Weather details", "No location yet", "Search", "Cancel", "Open"), MainActivityTest.texts(view(detail)));
    assertEquals("Weather overview", MainActivityTest.texts(view(overview)).get(0));
    assertEquals("Weather today", MainActivityTest.texts(view(today)).get(0));
    // Open stays hidden until a location is saved, as searchSaveOpenAndCancel shows.
    assertEquals(View.GONE, view(detail).findViewById(R.id.widget_open).getVisibility());
    assertEquals(View.VISIBLE, view(detail).findViewById(R.id.widget_search).getVisibility());
  }

  @Test
  public void searchSaveOpenAndCancel() {
    int id = widgets.createWidget(AppWidgetOverviewReceiver.class, R.layout.widget);
    // Search starts the app with a deep link that carries the widget id; FLAG_ACTIVITY_NEW_TASK is
    // required when an activity is started from outside an activity.
    click(id, R.id.widget_search);
    Intent search = shadowOf(app).getNextStartedActivity();
    assertEquals("ralberio://open/weather/search/?widgetId=" + id, search.getDataString());
    assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // Opens that link in the activity, enters Berlin and presses its button; the widget then
    // redraws with Berlin as its second text and Open visible.
    MainActivity activity = MainActivityTest.launch(search.getDataString());
    MainActivityTest.find(activity.findViewById(android.R.id.content), EditText.class).setText("Berlin");
    MainActivityTest.find(activity.findViewById(android.R.id.content), android.widget.Button.class).performClick();
    idle();
    assertEquals("Berlin", MainActivityTest.texts(view(id)).get(1));
    assertEquals(View.VISIBLE, view(id).findViewById(R.id.widget_open).getVisibility());

    // Open links to the overview screen for the saved location rather than to the widget id.
    click(id, R.id.widget_open);
    Intent open = shadowOf(app).getNextStartedActivity();
    assertEquals("ralberio://open/weather/overview/?location=Berlin", open.getDataString());
    assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // Cancel drops the saved location, and the widget goes back to its empty state.
    click(id, R.id.widget_cancel);
    assertEquals("No location yet", MainActivityTest.texts(view(id)).get(1));
    assertEquals(View.GONE, view(id).findViewById(R.id.widget_open).getVisibility());
  }

  @Test
  public void bootSchedulesThePeriodicUpdate() {
    AlarmManager alarms = app.getSystemService(AlarmManager.class);
    // The locked-boot broadcast alone schedules nothing. Only BOOT_COMPLETED, sent after the user
    // unlocks, sets a half-hourly repeating alarm whose PendingIntent broadcasts the widget update
    // action.
    app.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
    idle();
    assertNull(shadowOf(alarms).getNextScheduledAlarm());
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
    assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(alarm.operation).getSavedIntent().getAction());
  }

  @Test
  public void pinnedShortcutIsRecorded() throws InterruptedException {
    // The receiver gets an empty intent and writes its flag off the main thread, so the test polls
    // the settings table instead of asserting at once.
    new PinnedShortcutReceiver().onReceive(app, new Intent());
    await(() -> "true".equals(CacheDatabase.instance.settingsDao().get("shortcut_pinned")));
  }

  @Test
  public void pinnedWidgetIsRecordedAndRedrawn() throws InterruptedException {
    int id = widgets.createWidget(AppWidgetTodayReceiver.class, R.layout.widget);
    MainActivityTest.launch(null);
    // Writes the location straight into this widget's preferences file, widget_<id>; nothing
    // redraws the widget yet.
    app.getSharedPreferences("widget_" + id, 0).edit().putString("location", "Köln").commit();

    // Without EXTRA_APPWIDGET_ID the receiver only records the flag, so the widget still shows no
    // location.
    new PinnedWidgetReceiver().onReceive(app, new Intent());
    await(() -> "true".equals(CacheDatabase.instance.settingsDao().get("widget_pinned")));
    assertEquals("No location yet", MainActivityTest.texts(view(id)).get(1));

    // With this widget's id in the intent the receiver redraws it, and the redraw reads Köln from
    // the preferences written above.
    new PinnedWidgetReceiver().onReceive(app, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    idle();
    assertEquals("Köln", MainActivityTest.texts(view(id)).get(1));
  }
}
