/*
 * Holds the player's current flags and position as public fields and carries them across a Parcel.
 * writeToParcel and the Parcel constructor handle ten fields in the same order. isCasting,
 * autoPlay, isMuted, isLive and quality are not written, so after a round trip they hold their
 * declared defaults. isPlaybackAllowed is a separate static check on the app's connection type and
 * a stored preference.
 */
package nz.co.obretor.ondemand.support.bccplayer;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.obretor.ondemand.OnDemandApp;

/**
 * Object representing the state of the current video.
 */
public final class VideoState implements Parcelable {

    public boolean isBuffering = false;
    public int position = 0;
    public boolean isCompleted = false;
    public boolean isPlayingAd = false;
    public boolean isSeeking = false;
    public boolean isPrepared = false;
    public boolean isHdmiConnected;
    public boolean controlsVisible = true;
    public boolean isCasting = false;
    public boolean isError = false;
    /**
     * Starts true, so a new state counts as playing before any player event updates it.
     */
    public boolean isPlaying = true;
    public boolean autoPlay;
    public boolean isMuted;
    public boolean isLive;
    public int quality = 0;

    public VideoState() { }

    /**
     * True while the player is buffering or while an ad is playing.
     */
    public boolean isStalled() {
        return this.isBuffering || this.isPlayingAd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isBuffering ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
        dest.writeByte(this.isCompleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayingAd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSeeking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPrepared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHdmiConnected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.controlsVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isError ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
    }

    public VideoState(Parcel in) {
        // Any non-zero byte reads back as true.
        this.isBuffering = in.readByte() != 0;
        this.position = in.readInt();
        this.isCompleted = in.readByte() != 0;
        this.isPlayingAd = in.readByte() != 0;
        this.isSeeking = in.readByte() != 0;
        this.isPrepared = in.readByte() != 0;
        this.isHdmiConnected = in.readByte() != 0;
        this.controlsVisible = in.readByte() != 0;
        this.isError = in.readByte() != 0;
        this.isPlaying = in.readByte() != 0;
    }

    public static boolean isPlaybackAllowed() {
        OnDemandApp app = OnDemandApp.instance;

        // Connection type 0 blocks playback and 2 depends on a preference; every other value
        // allows playback.
        switch (app.connectionType) {
            case 0:
                // Not connected
                return false;
            case 2:
                // Playback over mobile data depends on the user's setting
                return app.preferences.sharedPreferences.getBoolean("key_play_video_using_data", true);
        }

        return true;
    }

    /**
     * Parcelable requires this creator so the system can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<VideoState> CREATOR = new Parcelable.Creator<VideoState>() {
        @Override
        public VideoState createFromParcel(Parcel source) {
            return new VideoState(source);
        }

        @Override
        public VideoState[] newArray(int size) {
            return new VideoState[size];
        }
    };
}
