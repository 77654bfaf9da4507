/*
 * Callback given each V2 follow-link bundle just before it is tracked.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

interface TopPickAnalyticsHelperListener {
    fun triggerEvent(bundle: SegmentAnalyticsBundle)
}
