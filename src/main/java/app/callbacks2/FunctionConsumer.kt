package app.callbacks2

/**
 * Adapts a Kotlin function into the [l0.g] callback interface.
 *
 * @see [InvokeRunnable]
 */
class FunctionConsumer<T>(
		val function: x1.l_2<T, Unit>
): l0.g<T> {

	/** Invokes [function] with the given [T] value. */
	override fun accept(value: T) {
		// Any exception from function propagates to the caller of accept.
		function.invoke(value)
	}

}
