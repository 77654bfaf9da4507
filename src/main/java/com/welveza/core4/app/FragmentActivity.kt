package com.welveza.core4.app

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class FragmentActivity : BaseActivity
{
    /**
     * Default constructor.
     */
    constructor() : super()

    /**
     * An activity with function to set the content layout.
     *
     * @param contentLayoutId int
     */
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * List of current fragments.
     *
     * @return List<Fragment>
     */
    open val currentFragments: List<Fragment>?
        get() = supportFragmentManager.fragments

    open fun handleBack(): Boolean {
        // Pass to interested fragments, reversed (aka z-index order)
        currentFragments?.asReversed()?.forEach {
            // Only visible fragments are asked, topmost first. A null list means nothing handles
            // the press.
            if (it.isVisible && (it as? BackNavAware)?.onBackPressed() == true) return true
        }

        return false
    }

    /**
     * Calls handleBack, followed by super if it returns false.
     */
    override fun onBackPressed() {
        // The system back behaviour runs only when no fragment consumed the press.
        if (!handleBack()) super.onBackPressed()
    }

    /**
     * Tries handleBack, then navigateUp, then super.
     */
    override fun onSupportNavigateUp(): Boolean = handleBack() || navigateUp() || super.onSupportNavigateUp()

    // Declines by default, so up navigation falls through to the support implementation.
    open fun navigateUp(): Boolean {
        return false
    }

}
