/*
 * A sealed set of single profile values, each an immutable data class that can go into an Android
 * Parcel and come back out. Each subclass writes its value in writeToParcel, and its Creator reads
 * the same fields back in the same order, so the two must change together. The Name subclasses
 * also offer withValue, which makes an edited copy that keeps the concrete kind.
 */
package nz.co.obretor.ondemand.profile

import android.os.Parcel
import android.os.Parcelable
import nz.co.obretor.ondemand.play.model.ProfileIcon

/**
 * The out variance lets, for example, a ProfileField<String?> be used where a ProfileField<Any?>
 * is expected.
 */
sealed class ProfileField<out T : Any?> : Parcelable {

    abstract val value: T

    abstract class Name : ProfileField<String?>() {
        /**
         * Returns a new instance of the same concrete class, so FirstName("Ann").withValue("Bo")
         * gives FirstName("Bo") and never a LastName; the receiver is left unchanged.
         */
        abstract fun withValue(newValue: String?): Name

        /**
         * Returns 0 because none of these fields writes a file descriptor into the Parcel.
         */
        override fun describeContents(): Int {
            return 0
        }
    }

    data class FirstName(override val value: String?) : Name() {

        override fun withValue(newValue: String?): Name =
            FirstName(newValue)

        override fun writeToParcel(out: Parcel, flags: Int) {
            // writeString accepts null, and readString in the Creator returns it as null, so an
            // empty name survives the round trip.
            out.writeString(value)
        }

        object FirstNameCreator : Parcelable.Creator<FirstName> {
            override fun createFromParcel(parcel: Parcel): FirstName =
                FirstName(parcel.readString())

            override fun newArray(size: Int): Array<FirstName?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FirstName> = FirstNameCreator
        }
    }

    data class LastName(override val value: String?) : Name() {

        override fun withValue(newValue: String?): Name =
            LastName(newValue)

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(value)
        }

        object LastNameCreator : Parcelable.Creator<LastName> {
            override fun createFromParcel(parcel: Parcel): LastName =
                LastName(parcel.readString())

            override fun newArray(size: Int): Array<LastName?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LastName> = LastNameCreator
        }
    }

    data class YearOfBirth(override val value: Int?) : ProfileField<Int?>() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // a leading flag marks whether a year follows
            if (value == null) {
                // For example, null writes the single int 0, while 1990 writes 1 and then 1990.
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(value)
            }
        }

        object YearOfBirthCreator : Parcelable.Creator<YearOfBirth> {
            override fun createFromParcel(parcel: Parcel): YearOfBirth =
                YearOfBirth(if (parcel.readInt() == 0) null else parcel.readInt())

            override fun newArray(size: Int): Array<YearOfBirth?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<YearOfBirth> = YearOfBirthCreator
        }
    }

    data class Gender(override val value: String?) : ProfileField<String?>() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(value)
        }

        object GenderCreator : Parcelable.Creator<Gender> {
            override fun createFromParcel(parcel: Parcel): Gender =
                Gender(parcel.readString())

            override fun newArray(size: Int): Array<Gender?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Gender> = GenderCreator
        }
    }

    data class ContentRestriction(override val value: String?) : ProfileField<String?>() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(value)
        }

        object ContentRestrictionCreator : Parcelable.Creator<ContentRestriction> {
            override fun createFromParcel(parcel: Parcel): ContentRestriction =
                ContentRestriction(parcel.readString())

            override fun newArray(size: Int): Array<ContentRestriction?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ContentRestriction> = ContentRestrictionCreator
        }
    }

    data class Icon(override val value: ProfileIcon?) : ProfileField<ProfileIcon?>() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // writeSerializable needs ProfileIcon to be Serializable; a null icon is written as
            // null and the nullable cast below reads it back without failing.
            out.writeSerializable(value)
        }

        object IconCreator : Parcelable.Creator<Icon> {
            override fun createFromParcel(parcel: Parcel): Icon =
                Icon(parcel.readSerializable() as ProfileIcon?)

            override fun newArray(size: Int): Array<Icon?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Icon> = IconCreator
        }
    }
}
