/*
 * Writes this into a fresh Parcel rewound for reading; the caller recycles it.
 */
package com.welveza.core4.extensions

import android.os.Parcel
import android.os.Parcelable

fun Parcelable.toParcel(): Parcel {
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    return parcel
}
