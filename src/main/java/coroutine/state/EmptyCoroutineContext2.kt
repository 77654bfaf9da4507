package coroutine.state

import kotlin.coroutines.CoroutineContext

internal object EmptyCoroutineContext2 : CoroutineContext.Element, CoroutineContext.Key<EmptyCoroutineContext2> {
    /**
     * The object is its own key, so looking it up by itself returns itself.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
