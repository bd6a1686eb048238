/*
 * Drives the app under Robolectric from the command line and prints what a user would see. main
 * launches MainActivity with an optional link, idles the main looper and prints the content texts.
 * It then turns the push property into an ACTION_RECEIVE intent for PushTest.deliver and prints
 * every posted notification. norsalix starts three other activities and prints the calls Runtime
 * recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.ralberio.MainActivity;
import de.ralberio.MainActivityTest;
import de.ralberio.PushTest;

import mono.android.Runtime;

import norsalix.activities.info.InfoActivity;
import norsalix.activities.maps.MapListActivity;
import norsalix.activities.maps.ShowMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays Android's part: starts the app (the application, then MainActivity, with -Dlink as the
 * launch intent's data), delivers -Dpush=key=value&... as a push, and prints the screen's texts and
 * the notifications posted. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void main() {
    Context app = RuntimeEnvironment.getApplication();
    MainActivity activity = MainActivityTest.launch(System.getProperty("link"));
    // Idling runs work posted to the main looper during launch before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen:");
    for (String text : MainActivityTest.screen(activity)) {
      System.out.println("  " + text);
    }

    String push = System.getProperty("push");
    if (push != null) {
      Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
      for (String pair : push.split("&")) {
        // The limit of 2 splits on the first "=" only, so "body=a=b" keeps "a=b" as the value. A
        // pair without "=" gets an empty value, and Uri.decode turns "%20" into a space.
        String[] keyValue = pair.split("=", 2);
        message.putExtra(Uri.decode(keyValue[0]), keyValue.length > 1 ? Uri.decode(keyValue[1]) : "");
      }
      PushTest.deliver(message);
    }
    for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      // A notification without a title or text prints "null" there, because string concatenation
      // turns a null CharSequence into that word.
      System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  /** Starts the NorsaLix activities under the Mono stand-in and prints the calls it received. */
  @Test
  public void norsalix() {
    // setup drives each activity through create, start, resume and visible, so calls made in those
    // callbacks are recorded before the loop prints them.
    Robolectric.buildActivity(InfoActivity.class).setup();
    Robolectric.buildActivity(MapListActivity.class).setup();
    Robolectric.buildActivity(ShowMapActivity.class).setup();
    for (Runtime.Call call : Runtime.calls) {
      System.out.println(call.managedType() + " " + call.handler() + " " + java.util.Arrays.toString(call.args()));
    }
  }
}
