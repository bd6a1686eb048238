import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.ralberio.MainActivity;
import de.ralberio.classes.NotificationService;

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
    Intent launch = new Intent(app, MainActivity.class);
    String link = System.getProperty("link");
    if (link != null) {
      launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
    }
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen:");
    printTexts(activity.findViewById(android.R.id.content));

    String push = System.getProperty("push");
    if (push != null) {
      Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
      for (String pair : push.split("&")) {
        String[] keyValue = pair.split("=", 2);
        message.putExtra(Uri.decode(keyValue[0]), keyValue.length > 1 ? Uri.decode(keyValue[1]) : "");
      }
      Robolectric.buildService(NotificationService.class, message).create().startCommand(0, 1);
      shadowOf(Looper.getMainLooper()).idle();
    }
    for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
      System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
  }

  /** Starts the NorsaLix activities under the Mono stand-in and prints the calls it received. */
  @Test
  public void norsalix() {
    Robolectric.buildActivity(InfoActivity.class).setup();
    Robolectric.buildActivity(MapListActivity.class).setup();
    Robolectric.buildActivity(ShowMapActivity.class).setup();
    for (Runtime.Call call : Runtime.calls) {
      System.out.println(call.managedType() + " " + call.handler() + " " + java.util.Arrays.toString(call.args()));
    }
  }

  private static void printTexts(View view) {
    if (view instanceof TextView) {
      System.out.println("  " + ((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
