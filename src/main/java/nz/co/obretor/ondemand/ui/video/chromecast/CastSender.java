/*
 * Contract a player screen implements to hand its current video to a Cast session and follow it.
 * The screen supplies the content id, play href, stream type, position, duration, artwork, ad keys
 * and analytics segments. It is told about cast progress, errors, the end of playback, starting,
 * finishing and state changes.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaMetadata;

import java.io.UnsupportedEncodingException;
import java.util.List;

import nz.co.obretor.ondemand.play.model.Advertising;
import nz.co.obretor.ondemand.common.model.AnalyticsBundle;

public interface CastSender {

    void doLocalPlay();

    @Nullable
    String getChannelLogoUrl();

    boolean isLiveEpisode();

    Boolean startFromLive();

    int dvr();

    boolean isSimulcast();

    /**
     * Building the ad keys may fail with UnsupportedEncodingException, which callers must handle.
     */
    Advertising getAdKeys() throws UnsupportedEncodingException;

    void onCastProgress(int position, int duration);

    void onError();

    void onEnded();

    void onCastFinished(boolean error);

    void onCastStarting();

    void onCastStateChanged();

    void updatePlayState();

    boolean isSenderVisible();

    String getPlayApiHref();

    String getContentId();

    String getVideoContentType();

    long getDuration();

    int getPosition();

    int getMediaInfoStreamType();

    String getCoverArtUrl();

    void addMediaMetadata(MediaMetadata mediaMetadata);

    List<AnalyticsBundle> getSegmentAnalytics();

    String getSegmentVideoType();

    String adConfigId();

    void showAlreadyCasting();
}
