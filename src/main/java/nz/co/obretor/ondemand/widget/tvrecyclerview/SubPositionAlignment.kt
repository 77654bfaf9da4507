/*
 * Carries the same alignment values as ChildAlignment plus two view ids. It writes them to a
 * Parcel in a fixed order, and the parcel constructor reads them back in that order. A fraction
 * outside 0 to 1 is rejected at construction, including when read from a parcel.
 */
package nz.co.obretor.ondemand.widget.tvrecyclerview

import android.os.Parcel
import android.os.Parcelable
import tvrecycler.Alignment

data class SubPositionAlignment(
    override val offset: Int = 0,
    override val fraction: Float = 0.5f,
    override val isFractionEnabled: Boolean = true,
    override val includePadding: Boolean = false,
    override val alignToBaseline: Boolean = false,
    val alignmentViewId: Int = -1,
    val focusViewId: Int = -1
) : Alignment, Parcelable {
    init {
        require(fraction in 0f..1f) { "fraction must be a value between 0f and 1f" }
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeFloat(fraction)
        parcel.writeByte(if (isFractionEnabled) 1 else 0)
        parcel.writeByte(if (includePadding) 1 else 0)
        parcel.writeByte(if (alignToBaseline) 1 else 0)
        // The two ids go last, matching the last two readInt calls in the parcel constructor.
        parcel.writeInt(alignmentViewId)
        parcel.writeInt(focusViewId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubPositionAlignment> {
        override fun createFromParcel(parcel: Parcel): SubPositionAlignment = SubPositionAlignment(parcel)

        override fun newArray(size: Int): Array<SubPositionAlignment?> = arrayOfNulls(size)
    }
}
