package app.callbacks2

/**
 * Adapts a Kotlin function into the [io.reactivex.functions.Action] callback interface.
 *
 * @see [FunctionConsumer]
 */
class InvokeRunnable(
		val action: () -> Unit
): io.reactivex.functions.Action {

    /** Invokes [action]. */
    override fun run() {
        // Any exception from action propagates to the caller of run.
        action.invoke()
    }

}
