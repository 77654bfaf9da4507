/*
 * A read-only property delegate that looks up the owner's arrayMap by the id given at construction
 * and casts the result to T. The cast is unchecked, so a wrong type fails only where the value is
 * later used.
 */
package util.collections

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ArrayMapDelegate<K, V : Any, T : V>(id: Int) : ArrayMapOwner.ArrayMap<K, V, T>(id), ReadOnlyProperty<ArrayMapOwner<K, V>, T?> {
    override fun getValue(thisRef: ArrayMapOwner<K, V>, property: KProperty<*>): T? {
        val v = thisRef.arrayMap[id]

        @Suppress("UNCHECKED_CAST")
        return v as T?
    }
}
