package app.callbacks

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Forwards consumer and mapper callbacks to [callback], with the exact behaviour chosen by [kind].
 */
class CallbackWrapper<T : Any>(val kind: Int, val callback: (T) -> Unit) : Consumer<T>, Function<T, Any?> {
    /**
     * Every kind passes the value straight to callback, so the listed kinds behave the same as the
     * fallback.
     */
    override fun accept(p1: T) {
        when (kind) {
            0 -> callback(p1)
            1 -> callback(p1)
            2 -> callback(p1)
            3 -> callback(p1)
            8 -> callback(p1)
            9 -> callback(p1)
            10 -> callback(p1)
            11 -> callback(p1)
            12 -> callback(p1)
            15 -> callback(p1)
            16 -> callback(p1)
            17 -> callback(p1)
            18 -> callback(p1)
            else -> callback(p1)
        }
    }

    /**
     * Every kind returns callback's result unchanged.
     */
    override fun apply(p1: T): Any? {
        return when (kind) {
            4 -> callback(p1)
            5 -> callback(p1)
            19 -> callback(p1)
            20 -> callback(p1)
            21 -> callback(p1)
            24 -> callback(p1)
            else -> callback(p1)
        }
    }
}
