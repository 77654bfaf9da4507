package reflection.util

import e2.h_2
import kotlin.reflect.jvm.internal.KPropertyImpl

/**
 * Whether the field, getter and (for mutable properties) setter of this property are accessible at runtime
 */
fun KPropertyImpl<out Any>.isAccessible(): Boolean {
    // Only [h_2] properties have their setter checked; all others are judged by backing field and
    // getter alone.
    if (this is h_2<*>) {
        // Check field (if it exists)
        backingField?.let {
            if (!it.isAccessible) return false
        }
        // Check getter
        getter.method?.let {
            if (!it.isAccessible) return false
        }
        // Check setter
        setter.method?.let {
            if (!it.isAccessible) return false
        }
    } else {
        // Check field (if it exists)
        backingField?.let {
            if (!it.isAccessible) return false
        }
        // Check getter
        getter.method?.let {
            if (!it.isAccessible) return false
        }
    }
    // Reached when no present member is inaccessible, so a property with no field, getter or
    // setter method also counts as accessible.
    return true
}
