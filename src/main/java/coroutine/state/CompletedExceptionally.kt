/*
 * Wraps a failure cause with a handled flag kept as a volatile Int (1 or 0), so HANDLED_UPDATER
 * can read and change it atomically; toString shows the runtime subclass name and the cause.
 */
package coroutine.state

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal open class CompletedExceptionally(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {
    // Accessed by name through HANDLED_UPDATER
    @Volatile
    private var `_handled$volatile`: Int = if (handled) 1 else 0

    companion object {
        @JvmField
        val HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally::class.java, "_handled\$volatile")
    }

    override fun toString(): String = "${this.javaClass.simpleName}[$cause]"
}
