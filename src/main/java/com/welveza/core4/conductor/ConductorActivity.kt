/*
 * Hosts a Conductor Router in the view named by routerContainerResId. onCreate attaches the
 * router, then either builds the first controller or, after a restore, calls onRestore. Back and
 * up navigation go to the router first and reach the activity only when the router does not handle
 * them.
 */
package com.welveza.core4.conductor

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.welveza.core4.app.BaseActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router

abstract class ConductorActivity : BaseActivity {

    /**
     * Null until onCreate runs; the back and up handlers dereference it with !!.
     */
    var router: Router? = null

    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    abstract fun initRootController(router: Router)

    open fun onRestore(router: Router) { }

    @get:IdRes
    abstract val routerContainerResId: Int

    override fun onBackPressed() {
        if (!router!!.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val router = Conductor.attachRouter(this,
                findViewById<ViewGroup>(routerContainerResId)!!,
                savedInstanceState)
        this.router = router
        // A router restored from savedInstanceState already has a root, so none is built again.
        if (!router.hasRootController()) {
            initRootController(router)
        } else {
            onRestore(router)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return router!!.handleBack() || super.onSupportNavigateUp()
    }
}
