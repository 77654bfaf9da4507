/*
 * Adapts a single (T) -> Unit lambda to RxJava's Consumer and Function, so one object can fill
 * either slot. In both accept and apply, every when branch, including else, simply calls callback
 * with the value, whatever kind holds.
 */
package app.callbacks

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Forwards consumer and mapper callbacks to [callback], with the exact behaviour chosen by [kind].
 */
class CallbackWrapper<T : Any>(val kind: Int, val callback: (T) -> Unit) : Consumer<T>, Function<T, Any?> {
    override fun accept(value: T) {
        when (kind) {
            0 -> callback(value)
            1 -> callback(value)
            2 -> callback(value)
            3 -> callback(value)
            8 -> callback(value)
            9 -> callback(value)
            10 -> callback(value)
            11 -> callback(value)
            12 -> callback(value)
            15 -> callback(value)
            16 -> callback(value)
            17 -> callback(value)
            18 -> callback(value)
            else -> callback(value)
        }
    }

    /**
     * Every kind returns callback's result unchanged.
     */
    override fun apply(value: T): Any? {
        // Because callback is declared to return Unit, this always emits Unit when used as a
        // mapper.
        return when (kind) {
            4 -> callback(value)
            5 -> callback(value)
            19 -> callback(value)
            20 -> callback(value)
            21 -> callback(value)
            24 -> callback(value)
            else -> callback(value)
        }
    }
}
