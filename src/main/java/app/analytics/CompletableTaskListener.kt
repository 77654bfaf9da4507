/*
 * Bridges a Play services Task to an RxJava Completable: one object can act as its completion,
 * cancellation and failure listener. Each callback forwards to the emitter only while the
 * subscriber has not disposed.
 */
package app.analytics

import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import io.reactivex.CompletableEmitter
import java.util.concurrent.CancellationException

class CompletableTaskListener(private val emitter: CompletableEmitter) : OnCompleteListener<Any>, OnCanceledListener, OnFailureListener {

        /**
         * The task's result is ignored, since a Completable carries no value.
         */
        override fun onComplete(task: Task<Any>) {
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }

        override fun onCanceled() {
            if (!emitter.isDisposed) {
                // Cancellation brings no exception of its own, so a new CancellationException is
                // created to signal it as an error.
                emitter.onError(CancellationException())
            }
        }

        override fun onFailure(ex: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(ex)
            }
        }
    }
