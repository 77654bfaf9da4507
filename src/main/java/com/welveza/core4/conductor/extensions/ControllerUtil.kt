/*
 * Helpers for Conductor navigation that find the controller on top of a router's backstack and the
 * outermost ancestor of a nested controller.
 */
package com.welveza.core4.conductor.extensions

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

fun Router.getCurrentController(): Controller? {
    if (backstackSize == 0) return null else return backstack[backstackSize-1].controller
}

fun Controller.getRootController(): Controller {
    var rootController = this
    // Follows parent links upward, so a controller with no parent returns itself.
    while (rootController.parentController != null) {
        rootController = rootController.parentController!!
    }
    return rootController
}
