/*
 * Robolectric tests for Java peer classes of managed Xamarin.Android types, run on the stub Mono
 * runtime. Each peer class registers a method table with Runtime and is activated through
 * TypeManager. Each overridden callback then goes through the native bridge, which records a
 * Runtime.Call and runs the base behaviour or returns a default. The helpers compare the last
 * recorded call with the expected receiver, handler name and arguments, and read private fields
 * anywhere up the class chain. The tests cover activities, a web view client, list and pager
 * adapters and a view holder, and the failures when a peer or table entry is missing.
 */
package norsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.List;

import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

import norsalix.activities.info.InfoActivity;
import norsalix.activities.info.adapters.InfoPagerAdapter;
import norsalix.activities.maps.MapListActivity;
import norsalix.activities.maps.ShowMapActivity;
import norsalix.activities.maps.ShowMapActivity_MyWebViewClient;
import norsalix.activities.maps.adapters.MapsListAdapter;
import norsalix.activities.maps.adapters.MapsListAdapter_ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NorsaLixTest {
  /**
   * Nothing here clears Runtime.calls, so each check must come right after the call it inspects.
   */
  private static Runtime.Call lastCall() {
    return Runtime.calls.get(Runtime.calls.size() - 1);
  }

  /**
   * self is compared by identity but args element by element with equals. A callback with no
   * arguments must therefore have recorded an empty array, since an empty expected array never
   * matches null.
   */
  private static void assertCall(Object self, String handler, Object... args) {
    Runtime.Call call = lastCall();
    assertSame(self, call.self());
    assertEquals(handler, call.handler());
    assertArrayEquals(args, call.args());
  }

  /**
   * Searches from the runtime class upward, so private fields declared in FragmentActivity or in
   * the support FragmentManager's class are found. The loop ends when the field is found, or when
   * Object also lacks it, in which case the NoSuchFieldException is rethrown.
   */
  private static Object field(Object owner, String name) throws ReflectiveOperationException {
    for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        if (type == Object.class) {
          throw e;
        }
      }
    }
  }

  @Test
  public void activitiesRegisterActivateAndForwardTheirCallbacks() throws ReflectiveOperationException {
    for (Class<? extends bk.android.ui.ExtendedActivity> type : List.of(InfoActivity.class, MapListActivity.class, ShowMapActivity.class)) {
      Bundle state = new Bundle();
      ActivityController<? extends bk.android.ui.ExtendedActivity> controller = Robolectric.buildActivity(type).create(state);
      bk.android.ui.ExtendedActivity activity = controller.get();
      // Entry 0 is the managed type name. It must start with the NorsaLix.Activities namespace and
      // contain the class's simple name followed by the assembly, NorsaLix.
      String managedType = Runtime.registered.get(type)[0];
      assertTrue(managedType.startsWith("NorsaLix.Activities.") && managedType.contains("." + type.getSimpleName() + ", NorsaLix,"));
      // All three activities carry exactly these two lines, each of the form native method, JNI
      // signature, handler name; assertCall checks the handler name.
      assertEquals("n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\nn_onResume:()V:GetOnResumeHandler\n",
          Runtime.registered.get(type)[1]);
      // The activated peer names the same managed type that was registered.
      assertEquals(managedType, TypeManager.peer(activity).managedType());
      // onCreate forwarded the very Bundle passed to create.
      assertCall(activity, "GetOnCreate_Landroid_os_Bundle_Handler", state);
      // The base methods ran: onCreate attached the fragment manager, onResume marked the activity resumed.
      assertSame(activity, field(activity.getSupportFragmentManager(), "mActivity"));
      // onStart is not in the table, so after start and resume the last recorded call is onResume.
      controller.start().resume();
      assertCall(activity, "GetOnResumeHandler");
      assertEquals(true, field(activity, "mResumed"));
    }
  }

  @Test
  public void callsWithoutAPeerOrATableEntryFail() {
    // The test expects no peer for an anonymous subclass of InfoActivity. Its forwarded onResume
    // reaches Runtime.invoke, which throws IllegalStateException when there is no peer.
    InfoActivity subclass = new InfoActivity() {};
    assertNull(TypeManager.peer(subclass));
    assertThrows(IllegalStateException.class, subclass::onResume);
    // The test expects a table line for a method the class lacks to fail in the native bind with
    // NoSuchMethodError.
    assertThrows(NoSuchMethodError.class,
        () -> Runtime.register("Missing, NorsaLix", MapsListAdapter_ViewHolder.class, "n_onMissing:()V:GetOnMissingHandler\n"));
    // "A, B" contains no ':' and so names one parameter type, while args is empty; 1 against 0
    // throws IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> TypeManager.Activate("T", "A, B", new Object(), new Object[0]));
  }

  @Test
  public void webViewClientForwardsPageEvents() {
    ShowMapActivity activity = Robolectric.buildActivity(ShowMapActivity.class).setup().get();
    // The no-argument constructor activates with an empty args array, and the one taking the
    // activity passes it on as the single argument.
    assertEquals(0, TypeManager.peer(new ShowMapActivity_MyWebViewClient()).args().length);
    ShowMapActivity_MyWebViewClient client = new ShowMapActivity_MyWebViewClient(activity);
    assertArrayEquals(new Object[] {activity}, TypeManager.peer(client).args());

    WebView view = new WebView(activity);
    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    // Both page callbacks forward every argument unchanged, the bitmap included, under handler
    // names built from their JNI signatures.
    client.onPageStarted(view, "https://maps.invalid/1", bitmap);
    assertCall(client, "GetOnPageStarted_Landroid_webkit_WebView_Ljava_lang_String_Landroid_graphics_Bitmap_Handler",
        view, "https://maps.invalid/1", bitmap);
    client.onPageFinished(view, "https://maps.invalid/1");
    assertCall(client, "GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler", view, "https://maps.invalid/1");
  }

  @Test
  public void adaptersForwardAndPeersKeepReferences() throws Exception {
    InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
    MapsListAdapter adapter = new MapsListAdapter();
    // Value callbacks record the call and return the type's default: 0 for counts and ids, null
    // for items and views.
    assertEquals(0, adapter.getCount());
    assertCall(adapter, "GetGetCountHandler");
    assertNull(adapter.getItem(3));
    assertCall(adapter, "GetGetItem_IHandler", 3);
    assertEquals(0, adapter.getItemId(4));
    assertCall(adapter, "GetGetItemId_IHandler", 4);
    FrameLayout parent = new FrameLayout(activity);
    // The null convertView is recorded as a null element of args.
    assertNull(adapter.getView(5, null, parent));
    assertCall(adapter, "GetGetView_ILandroid_view_View_Landroid_view_ViewGroup_Handler", 5, null, parent);

    FragmentManager fragments = activity.getSupportFragmentManager();
    InfoPagerAdapter pager = new InfoPagerAdapter(fragments);
    // The fragment manager given to the pager adapter's constructor is kept as its managed
    // constructor argument.
    assertArrayEquals(new Object[] {fragments}, TypeManager.peer(pager).args());
    assertEquals(0, pager.getCount());
    assertCall(pager, "GetGetCountHandler");
    assertNull(pager.getItem(2));
    assertCall(pager, "GetGetItem_IHandler", 2);

    MapsListAdapter_ViewHolder holder = new MapsListAdapter_ViewHolder();
    // The view holder gets an activated peer even though no callback is called on it.
    assertTrue(TypeManager.peer(holder) != null);
    // Each kind of peer keeps handed-in references in refList in the order they were added, and
    // clear empties the list; field() finds refList wherever it is declared.
    for (IGCUserPeer peer : List.of(activity, adapter, pager, holder, new ShowMapActivity_MyWebViewClient())) {
      peer.monodroidAddReference("first");
      peer.monodroidAddReference("second");
      assertEquals(List.of("first", "second"), field(peer, "refList"));
      peer.monodroidClearReferences();
      assertEquals(List.of(), field(peer, "refList"));
    }
  }
}
