/*
 * Static one-line wrappers around Android framework calls. Most of them fix one constant argument,
 * such as a transfer mode, write mode or device filter, so callers can't pass a different one.
 */
package com.welveza.security;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;

import java.nio.ByteBuffer;

/*
 * Static wrappers around newer Android framework calls.
 */
public final class AudioHelper {
    public static int checkMediaLocationPermission( Context ctx ) {
        // The result is compared against PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ctx.checkSelfPermission( "android.permission.ACCESS_MEDIA_LOCATION" );
    }
    public static int resolveColor( Resources res, int id ) {
        // A null theme resolves the color without theme attributes.
        return res.getColor( id, null );
    }
    public static PlaybackParams applyFallbackMode( PlaybackParams params ) {
        return params.setAudioFallbackMode( PlaybackParams.AUDIO_FALLBACK_MODE_FAIL );
    }
    public static int writeAudioBuffer( AudioTrack track, ByteBuffer buffer, int sizeInBytes, long timestamp ) {
        // Non-blocking mode can write fewer than sizeInBytes, so callers must check the returned
        // count and resend the rest.
        return track.write( buffer, sizeInBytes, AudioTrack.WRITE_NON_BLOCKING, timestamp );
    }
    public static AudioTrack.Builder useStreamTransferMode( AudioTrack.Builder builder ) {
        return builder.setTransferMode( AudioTrack.MODE_STREAM );
    }
    public static void setPreferredOutputDevice( AudioTrack track, AudioDeviceInfo device ) {
        track.setPreferredDevice( device );
    }
    public static AudioDeviceInfo[] getOutputDevices( AudioManager manager ) {
        // The flag limits the result to output devices, which can be passed to
        // setPreferredOutputDevice.
        return manager.getDevices( AudioManager.GET_DEVICES_OUTPUTS );
    }
    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }
}
