/*
 * Holds one immutable set of alignment values for the Alignment interface and lets them travel in
 * a Parcel. The constructor rejects a fraction outside 0 to 1. The parcel constructor reads the
 * fields back in the same order that writeToParcel writes them.
 */
package nz.co.obretor.ondemand.widget.tvrecyclerview

import android.os.Parcel
import android.os.Parcelable
import tvrecycler.Alignment

data class ChildAlignment(
    override val offset: Int = 0,
    override val fraction: Float = 0.5f,
    override val isFractionEnabled: Boolean = true,
    override val includePadding: Boolean = false,
    override val alignToBaseline: Boolean = false
) : Alignment, Parcelable {
    init {
        // Runs for every constructor, the parcel one included, so an out-of-range fraction throws
        // IllegalArgumentException.
        require(fraction in 0f..1f) { "fraction must be a value between 0f and 1f" }
    }

    /**
     * Each boolean is read back from a single byte, and any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeFloat(fraction)
        parcel.writeByte(if (isFractionEnabled) 1 else 0)
        parcel.writeByte(if (includePadding) 1 else 0)
        parcel.writeByte(if (alignToBaseline) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChildAlignment> {
        override fun createFromParcel(parcel: Parcel): ChildAlignment = ChildAlignment(parcel)

        override fun newArray(size: Int): Array<ChildAlignment?> = arrayOfNulls(size)
    }
}
