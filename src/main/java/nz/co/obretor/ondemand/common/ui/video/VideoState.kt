/*
 * Holds player playback and tracking flags so they can be saved and restored as a Parcelable. Only
 * seven fields go into the parcel; duration, isSeeking, isResumeSession, trackedStart and
 * trackedComplete come back with their defaults.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.os.Parcel
import android.os.Parcelable

class VideoState() : Parcelable {
    var duration: Int = 0
    var isSeeking: Boolean = false
    var isResumeSession: Boolean = false
    var trackedStart: Boolean = false
    var trackedComplete: Boolean = false

    var shouldTrackComplete: Boolean = true

    var isPlaying: Boolean = false
    var currentPosition: Int = 0
    var isPlayingAds: Boolean = false
    var contentCompleted: Boolean = false
    var isFullscreen: Boolean = false
    var isAd: Boolean = false

    /**
     * Fields must be read in exactly the order writeToParcel writes them, since a Parcel is read
     * in sequence. Booleans travel as one byte, where nonzero means true.
     */
    private constructor(parcel: Parcel) : this() {
        isPlaying = parcel.readByte() != 0.toByte()
        currentPosition = parcel.readInt()
        isPlayingAds = parcel.readByte() != 0.toByte()
        contentCompleted = parcel.readByte() != 0.toByte()
        isFullscreen = parcel.readByte() != 0.toByte()
        isAd = parcel.readByte() != 0.toByte()
        shouldTrackComplete = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte(if (isPlaying) 1 else 0)
        dest.writeInt(currentPosition)
        dest.writeByte(if (isPlayingAds) 1 else 0)
        dest.writeByte(if (contentCompleted) 1 else 0)
        dest.writeByte(if (isFullscreen) 1 else 0)
        dest.writeByte(if (isAd) 1 else 0)
        dest.writeByte(if (shouldTrackComplete) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoState> = object : Parcelable.Creator<VideoState> {
            override fun createFromParcel(parcel: Parcel): VideoState {
                return VideoState(parcel)
            }

            override fun newArray(size: Int): Array<VideoState?> {
                return arrayOfNulls(size)
            }
        }
    }

}
