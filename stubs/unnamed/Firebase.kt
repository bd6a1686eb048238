// Stand-ins for Firebase's RemoteMessage, which no registry serves, and for the push
// backend that holds each device's registration: kept in memory, no network.
package unnamed

import java.util.Collections

class PushMessage(@JvmField val data: Map<String, String>)

object PushBackend {
    /** The tokens registered for push messages. */
    val registrations: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    fun move(oldToken: String?, newToken: String) {
        registrations.remove(oldToken)
        registrations.add(newToken)
    }
}
