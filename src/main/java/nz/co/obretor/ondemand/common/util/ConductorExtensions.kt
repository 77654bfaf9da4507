/*
 * Adds backstack lookups to Conductor controllers and routers.
 */
package nz.co.obretor.ondemand.common.util

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * If no entry matches, null is cast to C, which throws for a non-nullable C.
 */
inline fun <reified C> Controller.findLastController(): C =
    router.backstack.findLast { it.controller is C }?.controller as C

/**
 * Returns null when the backstack is empty.
 */
fun Router.topController(): Controller? {
    return this.backstack.lastOrNull()?.controller
}
