package mainthread

import coroutine.state.Delay
import coroutine.state.MainCoroutineDispatcher

/**
 * Base type of the main thread dispatchers created in [HandlerCompat].
 */
sealed class MainDispatcher : MainCoroutineDispatcher(),
    Delay
