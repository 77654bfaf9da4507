/*
 * String values that ConsumerProfile compares contentRestriction against; only NONE unlocks
 * content, push notifications and sharing.
 */
package nz.co.obretor.ondemand.common.model

/**
 * Defines the ContentRestriction model
 *
 */
interface ContentRestriction {
    companion object {
        const val NONE = "none"
        const val PRESCHOOL = "preschool"
        const val PRETEEN_PG = "preteenPG"
        const val PRETEEN_G = "preteenG"
    }
}
