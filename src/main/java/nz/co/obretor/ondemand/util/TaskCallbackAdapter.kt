package nz.co.obretor.ondemand.util

import com.google.android.gms.tasks.Task
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.internal.operators.maybe.MaybeCreate
import io.reactivex.internal.operators.maybe.MaybeFlatMapCompletable
import io.reactivex.functions.Function

/**
 * Generic adapter used to transform [Task] to different reactiveX instances
 *
 * This class will listen to result, completion, cancellation and failure and map it
 * to the operator that wrapped it
 */
class TaskCallbackAdapter(private val source: Any) : Function<Any, Completable>, CompletableOnSubscribe, MaybeOnSubscribe<Any> {
    /**
     * The complete listener also fires after success. The emitter is already finished by then, so
     * the isDisposed check skips the second signal. A cancelled task ends empty rather than with
     * an error.
     */
    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: MaybeEmitter<Any>) {
        (source as Task<Any>)
            .addOnSuccessListener { if (!emitter.isDisposed) emitter.onSuccess(it) }
            .addOnCompleteListener { if (it.isSuccessful && !emitter.isDisposed) emitter.onComplete() }
            .addOnCanceledListener { if (!emitter.isDisposed) emitter.onComplete() }
            .addOnFailureListener { if (!emitter.isDisposed) emitter.onError(it) }
    }

    /**
     * Fetch and activate the remote config of the wrapped [FirebaseConfigUtility],
     * completing once the fetch is done
     */
    override fun apply(input: Any): Completable {
        // Only the end of fetchAndActivate matters here. Its result value is dropped and replaced
        // by the given completable.
        val task = (source as FirebaseConfigUtility).remoteConfig.fetchAndActivate()
        return MaybeFlatMapCompletable(MaybeCreate(TaskCallbackAdapter(task)), { _: Any -> Completable.complete() })
    }

    /**
     * Success and complete both call onComplete, and only the first one takes effect. Cancellation
     * also completes, so callers cannot tell it apart from success.
     */
    @Suppress("UNCHECKED_CAST")
    override fun subscribe(emitter: CompletableEmitter) {
        (source as Task<Void>)
            .addOnSuccessListener { if (!emitter.isDisposed) emitter.onComplete() }
            .addOnCompleteListener { if (it.isSuccessful && !emitter.isDisposed) emitter.onComplete() }
            .addOnCanceledListener { if (!emitter.isDisposed) emitter.onComplete() }
            .addOnFailureListener { if (!emitter.isDisposed) emitter.onError(it) }
    }
}
