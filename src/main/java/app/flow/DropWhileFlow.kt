package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drop the leading values of this flow that satisfy the specified [predicate].
 */
class DropWhileFlow<T>(
    val upstream: Flow<T>,
    val predicate: suspend (T) -> Boolean
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        // The flag is created per collect call, so every collection starts dropping afresh.
        val matched = Ref.BooleanRef()
        val conditionSatisfyingCollector = object : FlowCollector<T> {
            override suspend fun emit(value: T) {
                // Once one value has failed the predicate, later values pass without the predicate
                // being called again.
                if (matched.element) {
                    collector.emit(value)
                } else if (!predicate(value)) {
                    // First value that fails the predicate: pass it and everything after it
                    matched.element = true
                    collector.emit(value)
                }
            }
        }
        upstream.collect(conditionSatisfyingCollector)
    }
}
