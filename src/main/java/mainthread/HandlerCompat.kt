/*
 * Creates Handlers for a Looper, preferring asynchronous ones, and wraps such a main-looper
 * handler as the main-thread dispatcher when the object is first initialised.
 */
package mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.HandlerContext

internal object HandlerCompat {

    // Built once when this class is initialised; null if the main looper handler cannot be created.
    private val mainDispatcher: MainDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper()))
    }.getOrNull()

    @JvmStatic
    @VisibleForTesting
    fun createHandler(looper: Looper) = if (Build.VERSION.SDK_INT >= 28) {
        Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
    } else {
        try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType,
            ).newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
