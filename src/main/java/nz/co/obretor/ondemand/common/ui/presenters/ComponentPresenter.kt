/*
 * Base of a presenter tree: each presenter has an optional parent, merges analytics properties
 * down from the top of that chain, and passes reload requests upward until an override handles
 * them.
 */
package nz.co.obretor.ondemand.common.ui.presenters

import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

abstract class ComponentPresenter(open val parentPresenter: ComponentPresenter?) {

    abstract val analytics: List<AnalyticsBundle>?

    abstract val analyticsV2: List<AnalyticsBundle>?

    fun bundleSegmentAnalyticsProperties(event: AnalyticsEvent): MutableMap<String, String> {
        // Ancestors are merged first, so on a shared key this presenter's value wins: inherited
        // {a=1,b=2} plus own {a=9} gives {a=9,b=2}. With no parent the merge starts from a new
        // empty map.
        val bundle = parentPresenter?.bundleSegmentAnalyticsProperties(event) ?: mutableMapOf()
        analytics?.let {
            val segmentBundle = SegmentAnalyticsBundle.findEventBundle(event, it)
            segmentBundle?.properties?.let { properties ->
                bundle.putAll(properties)
            }
        }
        return bundle
    }

    fun bundleSegmentAnalyticsPropertiesV2(event: AnalyticsEvent): MutableMap<String, String> {
        val bundle = parentPresenter?.bundleSegmentAnalyticsPropertiesV2(event)
                ?: mutableMapOf()
        analyticsV2?.let {
            val segmentBundle = SegmentAnalyticsBundle.findEventBundle(event, it, true)
            segmentBundle?.properties?.let { properties ->
                bundle.putAll(properties)
            }
        }
        return bundle
    }

    /**
     * True if the given presenter is any ancestor, compared with ==, not only the direct parent.
     */
    fun hasParentRelationship(parent: ComponentPresenter): Boolean =
            parent == parentPresenter || parentPresenter?.hasParentRelationship(parent) == true

    @Synchronized
    open fun reloadRootPresenter() {
        // With no parent and no override, nothing is reloaded.
        parentPresenter?.reloadRootPresenter()
    }
}
