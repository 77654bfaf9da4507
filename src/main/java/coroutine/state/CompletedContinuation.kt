/*
 * Holds a continuation result plus optional cancel handler, cancellation callback,
 * idempotentResume value and cancel cause, all defaulting to null.
 */
package coroutine.state

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    val cancelHandler: CancelHandler? = null,
    val onCancellation: ((cause: Throwable) -> Unit)? = null,
    val idempotentResume: Any? = null,
    val cancelCause: Throwable? = null
)
