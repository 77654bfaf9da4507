/*
 * Orders deprecation holders by their level alone, using the level value's own compareTo.
 */
package deprecation

import kotlin.reflect.jvm.internal.impl.resolve.deprecation.DeprecationLevelValue

abstract class DeprecationComparable internal constructor() : Comparable<DeprecationComparable> {
    abstract val level: DeprecationLevelValue

    override fun compareTo(other: DeprecationComparable): Int = this.level.compareTo(other.level)
}
