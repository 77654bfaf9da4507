package app.callbacks2

/**
 * Adapts a Kotlin function into the [l0.a_2] callback interface.
 *
 * @see [FunctionConsumer]
 */
class InvokeRunnable(
		val action: x1.a_2<Unit>
): l0.a_2 {

    /** Invokes [action]. */
    override fun run() {
        // Any exception from action propagates to the caller of run.
        action.invoke()
    }

}
