package com.welveza.core4.app

import android.os.Bundle

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment: Fragment, BackNavAware {

    /**
     * Default constructor.
     */
    constructor() : super()

    /**
     * A fragment with function to set the content layout.
     *
     * @param contentLayoutId int
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * True if the fragment is displayed for the first time since it was created.
     */
    private var _isFirstDisplay: Boolean? = null

    /**
     * True if the fragment is displayed for the first time since it was created.
     *
     * @return isFirstDisplay
     */
    val isFirstDisplay: Boolean get() = _isFirstDisplay?:true

    /**
     * Override to handle back press.
     *
     * @return Boolean
     */
    override fun onBackPressed(): Boolean {
        // Pass to all child fragments, reversed (aka z-index order)
        childFragmentManager.fragments.asReversed().forEach {
            // Only visible children are asked. The first one that consumes the press stops the
            // walk.
            if (it.isVisible && (it as? BackNavAware)?.onBackPressed() == true) return true
        }

        return false
    }

    /**
     * When the fragment is created, check if the view is created for the first time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is null only on this instance's first onCreate. A restore from saved state, or
        // a repeated onCreate, gives false. Before onCreate, the getter reports true.
        _isFirstDisplay = _isFirstDisplay == null && savedInstanceState == null
    }

    /**
     * When the fragment pauses, unmark it as a first display.
     */
    override fun onPause() {
        super.onPause()
        // Cleared on the first pause, so returning to this fragment later reports false.
        _isFirstDisplay = false
    }

}
