/*
 * Pairs a result value with a required callback that receives a cancellation cause.
 */
package coroutine.state

internal data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
)
