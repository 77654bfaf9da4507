/*
 * Parcel helpers in write and read pairs: booleans as one byte, enums as ordinals with -1 for
 * null, and maps as a count followed by key-value parcelables. Each read must run in the same
 * order as its matching write.
 */
@file:JvmName("ParcelUtil")

package com.welveza.core4.extensions

import android.os.Parcel
import android.os.Parcelable

fun Parcel.readBool(): Boolean = readByte() != 0.toByte()

inline fun <reified T : Enum<T>> Parcel.readEnum(): T? = readInt().takeIf { it >= 0 }?.let { enumValues<T>()[it] }

inline fun <reified K : Parcelable, reified V : Parcelable> Parcel.readMap(): Map<K, V> {
    val result = LinkedHashMap<K, V>()
    val size = readInt()
    if (size > 0) {
        for (i in 0 until size) {
            val key = readParcelable<K>(K::class.java.classLoader)
            val value = readParcelable<V>(V::class.java.classLoader)
            // Entries whose key or value reads back null are dropped, so the map can be smaller
            // than the written count.
            if (key != null && value != null) {
                result.put(key, value)
            }
        }
    }
    return result.toMap()
}

fun Parcel.writeBool(value: Boolean) = writeByte(if (value) 1 else 0)

fun Parcel.writeEnum(e: Enum<*>?) = writeInt(e?.ordinal ?: -1)

fun <K : Parcelable, V : Parcelable> Parcel.writeMap(flags: Int, map: Map<K, V>) = map.let {
    writeInt(it.size)
    it.forEach { (key, value) ->
        writeParcelable(key, flags)
        writeParcelable(value, flags)
    }
}
