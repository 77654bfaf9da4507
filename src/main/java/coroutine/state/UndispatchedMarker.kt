/*
 * Context element that is also its own key, so it can be added to a CoroutineContext and then
 * looked up by itself.
 */
package coroutine.state

import kotlin.coroutines.CoroutineContext

internal object UndispatchedMarker : CoroutineContext.Element, CoroutineContext.Key<UndispatchedMarker> {
    override val key: CoroutineContext.Key<*>
        get() = this
}
