/*
 * Bridges a Play services Task to an RxJava Maybe, with one object acting as completion,
 * cancellation and failure listener. Each callback forwards to the emitter only while the
 * subscriber has not disposed.
 */
package app.analytics

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import io.reactivex.MaybeEmitter
import java.util.concurrent.CancellationException

class MaybeTaskListener(private val emitter: MaybeEmitter<Any?>) : OnCompleteListener<Any?>, OnCanceledListener, OnFailureListener {

        /**
         * The task's result is not emitted; the Maybe completes empty.
         */
        override fun onComplete(task: Task<Any?>) {
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }

        override fun onCanceled() {
            // A new CancellationException is created because cancellation carries no exception of
            // its own.
            if (!emitter.isDisposed) {
                emitter.onError(CancellationException())
            }
        }

        override fun onFailure(ex: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(ex)
            }
        }
    }
