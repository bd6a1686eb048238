// Stand-ins for NotificationCompat's builder and big-text style and for TaskStackBuilder
// (androidx.core), which no registry here serves as a jar: they hand on to the framework's.
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent

@Suppress("DEPRECATION")
class NotificationBuilder(private val context: Context, private val channelId: String) {
    var contentTitle: CharSequence? = null
    var contentText: CharSequence? = null
    var priority = Notification.PRIORITY_DEFAULT
    var contentIntent: PendingIntent? = null
    var label: CharSequence? = null
    /** Carries the small icon. */
    @JvmField val notification = Notification()
    private var style: ExpandedTextStyle? = null
    private var autoCancel = false

    fun setStyle(style: ExpandedTextStyle) {
        this.style = style
    }

    fun setAutoCancel(autoCancel: Boolean) {
        this.autoCancel = autoCancel
    }

    /**
     * Title, text and ticker are passed on at full length. NotificationCompat's setters cut each
     * to 5120 characters, which here only limitLength does.
     */
    fun build(): Notification = Notification.Builder(context, channelId)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setSmallIcon(notification.icon)
        .setPriority(priority)
        .setContentIntent(contentIntent)
        .setTicker(label)
        .setAutoCancel(autoCancel)
        .setStyle(style?.let { Notification.BigTextStyle().bigText(it.text) })
        .build()

    companion object {
        fun limitLength(text: CharSequence?): CharSequence? = if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}

class ExpandedTextStyle {
    var text: CharSequence? = null
}

class IntentStackBuilder(context: Context) {
    private val stack = TaskStackBuilder.create(context)

    fun add(intent: Intent) {
        stack.addNextIntentWithParentStack(intent)
    }

    fun buildPendingIntent(): PendingIntent? = stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
