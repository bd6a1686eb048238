// Runs a coroutine block from Java code, which cannot call runBlocking without handling its
// InterruptedException.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * runTask blocks the calling thread until the block and its child coroutines finish, then returns
 * the block's result.
 */
object Coroutines {
    @JvmStatic
    fun <T> runTask(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)
}
