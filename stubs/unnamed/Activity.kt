// Stand-ins for the AndroidX activity, core, splash-screen, lifecycle and Compose pieces that the
// main activity uses, which no registry here serves as jars: each does its plain work on the
// framework's views and window.
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import de.ralberio.R

/** ComponentActivity. */
open class BaseActivity : Activity()

@Suppress("DEPRECATION")
object EdgeToEdge {
    @JvmField val lightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff)
    @JvmField val darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)

    /** Lays the content out behind the system bars, which take the colours of their styles. */
    @JvmStatic
    fun enable(activity: Activity, statusBarStyle: BarStyle, navigationBarStyle: BarStyle) {
        activity.window.setDecorFitsSystemWindows(false)
        // Paints both bars with a scrim colour and leaves icon appearance alone. AndroidX's
        // enable, on API 29 and up, makes both bars transparent and picks light or dark bar icons.
        activity.window.statusBarColor = statusBarStyle.color(activity.resources)
        activity.window.navigationBarColor = navigationBarStyle.color(activity.resources)
    }
}

class BarStyle(val lightScrim: Int, val darkScrim: Int, val nightMode: Int, val detectDarkMode: (Resources) -> Boolean) {
    fun color(resources: Resources) = if (detectDarkMode(resources)) darkScrim else lightScrim
}

class DarkModeDetector(arity: Int) : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

/** WindowInsetsControllerCompat; [flag] 0 stands for the releases before API 30, which have no bar behaviour. */
open class InsetsController(private val window: Window, holder: ControllerHolder, private val flag: Int) {
    fun configure(behavior: Int) {
        if (flag != 0) window.insetsController?.systemBarsBehavior = behavior
    }
}

class InsetsControllerApi35(window: Window, holder: ControllerHolder, flag: Int) : InsetsController(window, holder, flag)

/** For an activity, its splash screen; for a view, its window's insets controller. */
class ControllerHolder(owner: Any) {
    @JvmField val impl: Any? = if (owner is Activity) SplashImpl(owner) else (owner as View).windowInsetsController
}

class SplashImpl(val activity: Activity) {
    /**
     * The system shows the splash screen itself; installing applies the theme's post-splash theme,
     * and the app's theme names none, so nothing changes.
     */
    fun install() = Unit
}

private fun findOwner(view: View, id: Int): Any? {
    var current: View? = view
    while (current != null) {
        current.getTag(id)?.let { return it }
        current = current.parent as? View
    }
    return null
}

object LifecycleOwners {
    @JvmStatic fun find(view: View) = findOwner(view, R.id.view_tree_lifecycle_owner)
}

object ViewModelStoreOwners {
    @JvmStatic fun find(view: View) = findOwner(view, R.id.view_tree_view_model_store_owner)
}

object SavedStateOwners {
    @JvmStatic fun find(view: View) = findOwner(view, R.id.view_tree_saved_state_registry_owner)
}

/** ComposeView: the content block builds its views into this host. */
class ComposeHostView(context: Context) : FrameLayout(context) {
    var parentCompositionContext: Any? = null

    fun setContent(content: (ViewGroup) -> Unit) {
        removeAllViews()
        content(this)
    }
}

class ComposableBlock(content: (ViewGroup) -> Unit, val tracked: Boolean, val key: Int) : (ViewGroup) -> Unit by content

object ComposeDefaults {
    @JvmField val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

class NotificationManagerWrapper(context: Context) {
    @JvmField val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

object PermissionCompat {
    /**
     * Asks the framework directly. ContextCompat instead answers POST_NOTIFICATIONS below API 33
     * from whether notifications are enabled.
     */
    @JvmStatic fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
