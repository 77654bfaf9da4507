/*
 * Rx Action that, when run, makes one of two calls on its target, chosen by the type code.
 */
package app.analytics

import io.reactivex.functions.Action
import nz.co.obretor.ondemand.profile.ProfileSuccessController
import nz.co.obretor.ondemand.util.FirebaseConfigUtility

class DeferredAction(private val target: Any, private val type: Int) : Action {
        override fun run() {
            when (type) {
                // Type 0 casts target to FirebaseConfigUtility, and any other type to
                // ProfileSuccessController; a mismatched target throws ClassCastException.
                // Completing right after true makes the subject a one-shot signal.
                0 -> (target as FirebaseConfigUtility).updateSubject.apply {
                    onNext(true)
                    onComplete()
                }
                else -> (target as ProfileSuccessController).returnToProfiles()
            }
        }
    }
