/*
 * Routes navigation requests to Conductor routers through one SingleLiveEvent per place string. A
 * controller calls connect with its place, which observes that place's event for the controller's
 * lifecycle. navigate then posts an Action to the event for the place named by `from`, so it
 * reaches only a controller connected with that same string. The observer picks a router from the
 * action's TransactionRouter, may set the new controller's target controller, and applies the
 * TransactionMode. disconnect drops a place's event, so a later navigate to that place creates a
 * new event with no observer until connect runs again.
 */
package com.welveza.core4.conductor.mvvm.navigation

import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.welveza.core4.conductor.extensions.getRootController
import com.welveza.core4.conductor.mvvm.lifecycle.LifecycleController
import com.welveza.core4.conductor.mvvm.navigation.Navigator.TransactionMode.*
import com.welveza.core4.conductor.mvvm.navigation.Navigator.TransactionRouter.*
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.SingleLiveEvent

class Navigator {

    /**
     * Events are created lazily by whichever of connect or navigate first uses a place, and both
     * then share that one event.
     */
    private val navEvents = linkedMapOf<String, SingleLiveEvent<Action>>()

    fun connect(controller: LifecycleController, place: String) {
        navEventForPlace(place).observe(controller, Observer { action ->
            if (action == null) return@Observer
            // Here an action whose validPlaces leaves out this place is dropped without error,
            // while navigate throws for the same case.
            if (action.validPlaces != null && place !in action.validPlaces) return@Observer
            // Every transaction must carry a tag, and Action equality and hashing also depend on
            // that tag.
            if (action.transaction != null && action.transaction.tag() == null) {
                throw IllegalArgumentException("Developer error: Transaction does not have a tag (set to destination Place.name)")
            }
            // Parent throws for a controller with no parent, and Child throws when the controller
            // has no view or the view has no container with that id.
            val router = when(val r = action.router) {
                Current -> controller.router
                Root -> controller.getRootController().router
                Parent -> controller.parentController?.router ?: throw IllegalStateException(
                        "Navigation action router is ${action.router} but this controller has no parent")
                is Child -> {
                    val container = controller.view?.findViewById<ViewGroup>(r.childRouterContainerId)
                        ?: throw IllegalArgumentException("No view with id found for child router! Origin Place=$place")
                    val childRouter = controller.getChildRouter(container, r.childRouterTag)
                    childRouter
                }
            }
            // A controller with the targetPlace tag in the chosen router becomes the new
            // controller's target; a missing tag match or a null transaction skips this.
            action.targetPlace?.let { r ->
                router.getControllerWithTag(r)?.let {
                    action.transaction?.controller()?.targetController = it
                }
            }
            when(val mode = action.mode) {
                // Push, ReplaceRoot and ReplaceCurrent need a non-null transaction, or the !!
                // throws NullPointerException.
                Push            -> router.pushController(action.transaction!!)
                PopCurrent      -> router.popCurrentController()
                is PopTo        -> router.popToTag(mode.place, mode.changeHandler)
                is PopToRoot    -> router.popToRoot(mode.changeHandler)
                ReplaceRoot     -> router.setRoot(action.transaction!!)
                ReplaceCurrent  -> router.replaceTopController(action.transaction!!)
                is Deeplink     -> router.setBackstack(mode.backstack, mode.changeHandler)
            }
        })
    }

    /**
     * getOrPut keeps a single event per place, so repeated connect calls for one place observe the
     * same event.
     */
    private fun navEventForPlace(place: String): SingleLiveEvent<Action> =
        navEvents.getOrPut(place) { SingleLiveEvent() }

    fun disconnect(place: String) {
        navEvents.remove(place)
    }

    fun navigate(action: Action, from: String) {
        // A null validPlaces allows the action from any place; otherwise a `from` not in the array
        // throws before anything is posted.
        if (action.validPlaces != null && from !in action.validPlaces) {
            throw IllegalArgumentException(
                "Navigation action ${Action::class.java.simpleName} not supported from [$from]"
            )
        }
        navEventForPlace(from).value = action
    }

    /**
     * Data class for navigation requests
     */
    data class Action(
        val transaction: RouterTransaction? = null,
        val mode: TransactionMode = Push,
        val router: TransactionRouter = Current,
        val validPlaces: Array<String>? = null,
        val targetPlace: String? = null
    ) {

        companion object {
            /**
             * Pops the top controller of the Current router unless another router is given.
             */
            fun back(router: TransactionRouter = Current) =
                Action(null, PopCurrent, router)
        }

        // Transactions are compared by tag only
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Action
            if (transaction != null) {
                if (other.transaction == null) return false
                if (transaction.tag() != other.transaction.tag()) return false
            } else if (other.transaction != null) return false
            if (mode != other.mode) return false
            if (router != other.router) return false
            if (validPlaces != null) {
                if (other.validPlaces == null) return false
                // Arrays are compared by content, so two actions built with separate arrays
                // holding the same places are equal.
                if (!validPlaces.contentEquals(other.validPlaces)) return false
            } else if (other.validPlaces != null) return false
            if (targetPlace != other.targetPlace) return false

            return true
        }

        // Transactions are hashed by tag only
        override fun hashCode(): Int {
            // The hash uses only the tag, in line with equals, so actions whose transactions have
            // the same tag and whose other fields match hash alike even if their controllers
            // differ.
            var result = transaction?.tag()?.hashCode() ?: 0
            result = 31 * result + mode.hashCode()
            result = 31 * result + router.hashCode()
            result = 31 * result + (validPlaces?.contentHashCode() ?: 0)
            result = 31 * result + (targetPlace?.hashCode() ?: 0)
            return result
        }

        // Prints validPlaces by content
        override fun toString(): String {
            return "Action(transaction=$transaction, mode=$mode, router=$router, validPlaces=${validPlaces?.contentToString()}, targetPlace=$targetPlace)"
        }
    }

    sealed class TransactionRouter {
        object Current : TransactionRouter()
        object Parent : TransactionRouter()
        object Root : TransactionRouter()
        /**
         * The container id is looked up in the connected controller's view, and the tag is passed
         * to getChildRouter.
         */
        data class Child(
            val childRouterContainerId: Int,
            val childRouterTag: String? = null
        ) : TransactionRouter()
    }

    sealed class TransactionMode {
        object Push : TransactionMode()
        object PopCurrent : TransactionMode()
        /**
         * The place is used as the tag given to popToTag, matching the rule that transaction tags
         * hold the destination place name.
         */
        data class PopTo(val place: String, val changeHandler: ControllerChangeHandler? = null) : TransactionMode()
        data class PopToRoot(val changeHandler: ControllerChangeHandler? = null) : TransactionMode()
        object ReplaceRoot : TransactionMode()
        object ReplaceCurrent : TransactionMode()
        /**
         * Replaces the router's whole backstack with this list.
         */
        data class Deeplink(val backstack: List<RouterTransaction>, val changeHandler: ControllerChangeHandler? = null) : TransactionMode()
    }

}
