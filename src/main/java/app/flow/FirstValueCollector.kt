package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * Stores the emitted value in [result] and aborts the collection.
 */
class FirstValueCollector(val result: Ref.ObjectRef<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        result.element = value
        // Throwing stops upstream after the first value; the owner lets the caller tell this abort
        // apart from others.
        throw AbortFlowException(this)
    }
}
