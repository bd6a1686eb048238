/*
 * Sets up the activity's window and Compose content, then hands later deep-link intents to the
 * navigator in appState. During onCreate it first publishes itself to the shared session and
 * starts the notification service. It then makes the window edge-to-edge with swipe-revealed
 * system bars and installs the splash helper before super.onCreate. Next it attaches the Compose
 * tree to the content frame, and it may request a messaging token once settings and notification
 * permission both allow it. appState must be assigned before onNewIntent or getAppState is called,
 * or an exception is thrown.
 */
package de.ralberio;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.Objects;

import com.google.firebase.messaging.FirebaseMessaging;

import de.ralberio.classes.NotificationService;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ActivityContent;
import unnamed.ActivityStartupTask;
import unnamed.AppLocator;
import unnamed.AppState;
import unnamed.BarStyle;
import unnamed.BaseActivity;
import unnamed.ComposableBlock;
import unnamed.ComposeDefaults;
import unnamed.ComposeHostView;
import unnamed.ControllerHolder;
import unnamed.Coroutines;
import unnamed.DarkModeDetector;
import unnamed.EdgeToEdge;
import unnamed.InsetsController;
import unnamed.InsetsControllerApi35;
import unnamed.LifecycleOwners;
import unnamed.SavedStateOwners;
import unnamed.SplashImpl;
import unnamed.TaskListener;
import unnamed.ViewModelStoreOwners;

public final class MainActivity extends BaseActivity {
  public static final int DEFAULT_VALUE = 0;
  public AppState appState;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Published to the session first, so it is already set when the steps below run.
    AppLocator.session().activity = this;
    startService(new Intent(this, NotificationService.class));

    EdgeToEdge.enable(this, new BarStyle(DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, new DarkModeDetector(20)), new BarStyle(EdgeToEdge.lightScrim, EdgeToEdge.darkScrim, DEFAULT_VALUE, new DarkModeDetector(20)));
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    Window window = getWindow();
    View decorView = getWindow().getDecorView();
    ControllerHolder decorHolder = new ControllerHolder(decorView);
    // The controller type depends on the API level: 35 and up gets the newer class, 30 to 34 the
    // older class with mode 1, and below 30 mode 0. Each one is told to show hidden system bars
    // only temporarily on swipe.
    int sdkInt = Build.VERSION.SDK_INT;
    (sdkInt >= 35 ? new InsetsControllerApi35(window, decorHolder, 1)
        : sdkInt >= 30 ? new InsetsController(window, decorHolder, 1) : new InsetsController(window, decorHolder, 0)).configure(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    // Installed before super.onCreate runs; the same holder is later passed into the Compose
    // content.
    ControllerHolder splashHolder = new ControllerHolder(this);
    ((SplashImpl) splashHolder.impl).install();
    super.onCreate(savedInstanceState);
    Coroutines.runTask(new ActivityStartupTask(this, null, 13));

    ActivityContent content = new ActivityContent(19, this, splashHolder);
    ComposableBlock composable = new ComposableBlock(content, true, 1989923102);

    ViewGroup parent = getWindow().getDecorView().findViewById(android.R.id.content);
    ComposeHostView composeView = null;
    // If the content frame's first child is already a compose host, only its content is replaced;
    // otherwise a new host is built and attached below.
    View childAt = parent.getChildAt(0);
    if (childAt instanceof ComposeHostView) {
      composeView = (ComposeHostView) childAt;
    }
    if (composeView != null) {
      composeView.setParentCompositionContext(null);
      composeView.setContent(composable);
    } else {
      ComposeHostView newComposeView = new ComposeHostView(this);
      newComposeView.setParentCompositionContext(null);
      newComposeView.setContent(composable);
      // Each owner tag is set only when no owner is found on the decor view yet, so an existing
      // owner is never replaced.
      if (LifecycleOwners.find(decorView) == null) {
        decorView.setTag(R.id.view_tree_lifecycle_owner, this);
      }
      if (ViewModelStoreOwners.find(decorView) == null) {
        decorView.setTag(R.id.view_tree_view_model_store_owner, this);
      }
      if (SavedStateOwners.find(decorView) == null) {
        decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
      }
      this.setContentView(newComposeView, ComposeDefaults.layoutParams);
    }

    // The token is requested only when the app setting is on and notificationsAllowed is true; the
    // result goes to the listener, and nothing here waits for it.
    if (AppLocator.session().settings().isEnabled()) {
      if (WeatherApplication.notificationsAllowed()) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskListener(9));
      }
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // A null intent fails here before super.onNewIntent sees it.
    Objects.requireNonNull(intent);
    super.onNewIntent(intent);
    this.getAppState().navigator.handleIntent(intent);
  }

  /**
   * Returns appState, or throws the uninitialized-property exception if it was never assigned; the
   * throw null is never reached because the call before it always throws.
   */
  public final AppState getAppState() {
    AppState state = appState;
    if (state == null) {
      Intrinsics.throwUninitializedPropertyAccessException("appState");
      throw null;
    }
    return state;
  }


}
