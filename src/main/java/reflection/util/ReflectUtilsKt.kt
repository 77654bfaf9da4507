package reflection.util

import e2.g
import e2.j_2
import h2.k_2
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Gets the backing [Field] of this property, or null if it has none
 */
val j_2<*>.backingField: Field?
    get() = (k_2.c(this))?.let { it.k.value }

/**
 * Gets the [Method] behind this callable, or null if its member is not a method
 */
val g<*>.method: Method?
    get() = (k_2.a(this))?.i()?.b() as? Method
