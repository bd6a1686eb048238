// Names that hand on to kotlin-stdlib, kotlinx-coroutines and kotlinx-datetime.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class UnitValue private constructor() {
    companion object {
        @JvmField val INSTANCE: Any = Unit
    }
}

class SuspendState private constructor() {
    companion object {
        @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
    }
}

interface ContinuationRef : Continuation<Any?>

/** Wraps the caller's continuation: resuming this resumes it. */
class BaseContinuation(private val completion: Continuation<Any?>) : ContinuationRef {
    override val context: CoroutineContext get() = completion.context

    override fun resumeWith(result: Result<Any?>) = completion.resumeWith(result)
}

class LazyValue(factory: () -> Any?) : Lazy<Any?> by lazy(factory)

data class KotlinClass(val type: KClass<*>)

object KotlinClasses {
    @JvmStatic fun get(type: Class<*>) = KotlinClass(type.kotlin)
}

class EmptyListValue private constructor() : List<Nothing> by emptyList() {
    companion object {
        @JvmField val instance = EmptyListValue()
    }
}

object Equality {
    @JvmStatic fun areEqual(first: Any?, second: Any?) = first == second
}

object Checks {
    @JvmStatic fun throwUninitialized(name: String): Nothing =
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
}

object StringConcat {
    @JvmStatic fun join(vararg parts: Any?) = parts.joinToString("")
}

object ValuePairs {
    fun <A, B> of(first: A, second: B) = Pair(first, second)
}

object NumberConversions {
    fun toInt(value: Double) = value.roundToInt()
}

enum class RandomSource {
    DEFAULT;

    fun generator(): Random = Random.Default
}

/** Coroutine builders; [launch]'s mask marks, bit by bit, the arguments left to their defaults. */
object Coroutines {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job =
        scope.launch(
            if ((mask and 1) != 0) EmptyCoroutineContext else context!!,
            if ((mask and 2) != 0) CoroutineStart.DEFAULT else start!!,
            block,
        )

    @JvmStatic
    fun <T> runTask(block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.runBlocking(block = block)

    fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T = runTask(block)
}

typealias CoroutineBuilders = Coroutines

object CoroutineScopes {
    @JvmStatic fun create(context: CoroutineContext) = CoroutineScope(context)

    @JvmStatic fun main() = MainScope()
}

object CoroutineContexts {
    fun newContext(): CoroutineContext = Job()
}

object DispatcherProvider {
    @JvmStatic fun io() = Dispatchers.IO
}

@JvmInline
value class Timestamp(val instant: Instant) {
    companion object
}

typealias DateTimeValue = LocalDateTime

object TimeZones {
    fun systemDefault() = TimeZone.currentSystemDefault()
}

object TimestampParser {
    fun parse(companion: Timestamp.Companion, text: String) = Timestamp(Instant.parse(text))
}

object DateTimeConversions {
    fun toLocalDateTime(timestamp: Timestamp, zone: TimeZone) = timestamp.instant.toLocalDateTime(zone)
}
