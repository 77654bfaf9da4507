package app.callbacks

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCallerKt
import com.google.android.gms.tasks.OnSuccessListener
import nz.co.obretor.ondemand.common.UserContext
import reactive.ValueConsumer
import reactive.ValueMapper

/**
 * Forwards consumer, mapper, activity result and success callbacks to [callback],
 * with the exact behaviour chosen by [kind].
 */
class CallbackWrapper(val kind: Int, val callback: kotlin.jvm.functions.Function1<Any?, Any?>) : ValueConsumer<Any?>, ValueMapper<Any?, Any?>, ActivityResultCallback<Any?>, OnSuccessListener<Any?> {
    /**
     * Every kind passes the value straight to callback, so the listed kinds behave the same as the
     * fallback.
     */
    override fun accept(p1: Any?) {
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
     * Every kind returns callback's result unchanged; kind 24 only casts callback to a function
     * returning io.reactivex.e before calling it.
     */
    override fun apply(p1: Any?): Any? {
        return when (kind) {
            4 -> callback(p1)
            5 -> callback(p1)
            19 -> callback(p1)
            20 -> callback(p1)
            21 -> callback(p1)
            24 -> {
                val f = callback as kotlin.jvm.functions.Function1<Any?, io.reactivex.e>
                f(p1)
            }
            else -> callback(p1)
        }
    }

    /**
     * Only kind 13 uses ActivityResultCallerKt.a; every other kind goes through b.
     */
    override fun onActivityResult(p1: Any?) {
        when (kind) {
            13 -> ActivityResultCallerKt.a(p1, callback)
            else -> ActivityResultCallerKt.b(p1, callback)
        }
    }

    /**
     * Kinds 25 and 26 call callback directly; any other kind hands both value and callback to
     * UserContext.onSuccess.
     */
    override fun onSuccess(p1: Any?) {
        when (kind) {
            25 -> callback(p1)
            26 -> callback(p1)
            else -> UserContext.onSuccess(p1, callback)
        }
    }
}
