package app.callbacks2

/**
 * Adapts a Kotlin function into the [io.reactivex.functions.Consumer] callback interface.
 *
 * @see [InvokeRunnable]
 */
class FunctionConsumer<T>(
		val function: (T) -> Unit
): io.reactivex.functions.Consumer<T> {

	/** Invokes [function] with the given [T] value. */
	override fun accept(value: T) {
		// Any exception from function propagates to the caller of accept.
		function.invoke(value)
	}

}
