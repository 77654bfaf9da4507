// Stand-in for the player SDK's video view. It is a player without a decoder: it keeps the videos
// added to it, selects a source, and keeps the playback state (playing, position, duration,
// seek), with the playhead advancing in real time while playing. It emits the events the app
// listens for (didSetVideo, didSelectSource, didSetSource, captionsLanguages,
// videoDurationChanged, didPlay, didPause, progress, seekTo/didSeekTo, completed, didStop) and
// handles the command events (play, pause, seekTo, stop) as defaults that a listener may prevent.
// The media is as long as the video's duration, or, for a stream with server-side ads, as the
// timeline that the ad plug-in announces in "adDataReady". Nothing is drawn. The first play of a
// source loads its URL, as the player loads a manifest, and a protected video's source then asks
// the video's Widevine licence URL; a failed load or a refused licence is the SDK's "error" event
// (an ExoPlaybackException of the source, as the player reports it) and nothing plays.
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveClosedCaptioningController;
import com.brightcove.player.captioning.BrightcoveClosedCaptioningTextView;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceController;
import com.brightcove.player.controller.VideoPlaybackController;
import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.playback.MediaPlayback;
import com.google.android.exoplayer2.ExoPlayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseVideoView extends FrameLayout {
    /** Milliseconds between two progress events while playing. */
    public static final int PROGRESS_INTERVAL_MS = 500;

    protected EventEmitterImpl eventEmitter;
    protected RenderView renderView;
    protected VideoDisplayComponent videoDisplay;
    private final VideoPlaybackController playbackController = new VideoPlaybackController();
    private final SourceController sourceController = new SourceController();
    private final MediaPlayback<ExoPlayer> playback = new MediaPlayback<>();
    private BrightcoveClosedCaptioningController closedCaptioningController;
    private FrameLayout closedCaptioningView;
    private BrightcoveMediaController brightcoveMediaController;
    private MediaController mediaController;

    private final List<Video> videos = new ArrayList<>();
    private Video currentVideo;
    private Source currentSource;
    private boolean sourceLoaded;
    private boolean playing;
    private long positionMs;
    private long playStartedAt;
    private long liveStartedAt = -1;
    private long stitchedLengthMs = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            onProgressTick();
        }
    };

    public BaseVideoView(Context context) {
        this(context, null, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        eventEmitter = new EventEmitterImpl();
        closedCaptioningController = new BrightcoveClosedCaptioningController(eventEmitter);
        eventEmitter.addDefaultListener("play", e -> startPlaying());
        eventEmitter.addDefaultListener("pause", e -> pausePlaying());
        eventEmitter.addDefaultListener("seekTo", this::seekPlayhead);
        eventEmitter.addDefaultListener("stop", e -> stopPlaying());
        eventEmitter.addDefaultListener("adDataReady", this::takeStitchedLength);
        init(context);
    }

    /** Builds the view's parts; subclasses add their display component. */
    protected void init(Context context) {
        renderView = new RenderView(context);
        addView(renderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closedCaptioningView = new FrameLayout(context);
        LinearLayout captionLine = new LinearLayout(context);
        captionLine.addView(new BrightcoveClosedCaptioningTextView(context));
        closedCaptioningView.addView(captionLine);
        addView(closedCaptioningView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        videoDisplay = new VideoDisplayComponent(this);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public VideoPlaybackController getPlaybackController() {
        return playbackController;
    }

    public SourceController getSourceController() {
        return sourceController;
    }

    public MediaPlayback<ExoPlayer> getPlayback() {
        return playback;
    }

    public BrightcoveClosedCaptioningController getClosedCaptioningController() {
        return closedCaptioningController;
    }

    public ViewGroup getClosedCaptioningView() {
        return closedCaptioningView;
    }

    public BrightcoveMediaController getBrightcoveMediaController() {
        return brightcoveMediaController;
    }

    public MediaController getMediaController() {
        return mediaController;
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        this.brightcoveMediaController = mediaController;
    }

    // region videos

    /** Adds a video to the list; the first one becomes the current video. */
    public void add(Video video) {
        videos.add(video);
        if (currentVideo == null) {
            setCurrentVideo(video);
        }
    }

    public void setVideoURI(Uri uri) {
        clear();
        add(Video.createVideo(uri.toString()));
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public List<Video> getList() {
        return videos;
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    /** Stops and forgets every video. */
    public void clear() {
        if (currentVideo != null) {
            stopPlaying();
        }
        videos.clear();
        currentVideo = null;
        currentSource = null;
        sourceLoaded = false;
        positionMs = 0;
        liveStartedAt = -1;
        stitchedLengthMs = -1;
    }

    /** Removes every listener of the emitter. */
    public void removeListeners() {
        eventEmitter.off();
    }

    private void setCurrentVideo(Video video) {
        currentVideo = video;
        positionMs = 0;
        sourceLoaded = false;
        NoSourceFoundException noSource = null;
        try {
            // Selected before didSetVideo, so a seek asked for in that event applies to the source.
            currentSource = sourceController.getSourceSelector().selectSource(video);
        } catch (NoSourceFoundException e) {
            currentSource = null;
            noSource = e;
        }
        // A duration of zero or less on the video alone marks it live, whereas the real player
        // learns this from the loaded stream.
        boolean live = video.getDurationLong() <= 0;
        playback.setLive(live);
        liveStartedAt = live ? SystemClock.elapsedRealtime() : -1;
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit("didSetVideo", properties);
        if (noSource != null) {
            Map<String, Object> error = new HashMap<>();
            error.put("video", video);
            error.put("error", noSource);
            error.put("errorMessage", noSource.getMessage());
            eventEmitter.emit("sourceNotFound", error);
            return;
        }
        Map<String, Object> selected = new HashMap<>();
        selected.put("video", video);
        selected.put("source", currentSource);
        eventEmitter.emit("didSelectSource", selected);
        eventEmitter.emit("didSetSource", new HashMap<>(selected));
        List<String> languages = captionLanguages(video);
        if (!languages.isEmpty()) {
            Map<String, Object> captions = new HashMap<>();
            captions.put("languages", languages);
            eventEmitter.emit("captionsLanguages", captions);
        }
        if (!live) {
            Map<String, Object> duration = new HashMap<>();
            duration.put("duration", getDuration());
            duration.put("durationLong", getDurationLong());
            eventEmitter.emit("videoDurationChanged", duration);
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> captionLanguages(Video video) {
        ArrayList<String> languages = new ArrayList<>();
        Object sources = video.getProperties().get("captionSources");
        if (sources instanceof List) {
            for (Object item : (List<Object>) sources) {
                if (item instanceof Pair && ((Pair<?, ?>) item).second instanceof BrightcoveCaptionFormat) {
                    languages.add(((BrightcoveCaptionFormat) ((Pair<?, ?>) item).second).language());
                }
            }
        }
        return languages;
    }

    // endregion
    // region commands

    public void start() {
        eventEmitter.emit("play");
    }

    public void pause() {
        eventEmitter.emit("pause");
    }

    public void stopPlayback() {
        eventEmitter.emit("stop");
    }

    public void seekTo(int positionMs) {
        seekTo((long) positionMs);
    }

    public void seekTo(long positionMs) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("seekPosition", (int) positionMs);
        properties.put("seekPositionLong", positionMs);
        eventEmitter.emit("seekTo", properties);
    }

    public void seekToLive() {
        seekTo(getLiveEdgeLong());
    }

    // endregion
    // region state

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) getCurrentPositionLong();
    }

    public long getCurrentPositionLong() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - playStartedAt;
        long duration = getDurationLong();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** The duration of the current video in ms, or -1 when unknown (no video, or live). */
    public int getDuration() {
        return (int) getDurationLong();
    }

    public long getDurationLong() {
        if (currentVideo == null) {
            return -1;
        }
        long duration = stitchedLengthMs > 0 ? stitchedLengthMs : currentVideo.getDurationLong();
        return duration > 0 ? duration : -1;
    }

    /** For a live video the playhead it would have if it had played since it was set, else 0. */
    public long getLiveEdgeLong() {
        return liveStartedAt < 0 ? 0 : SystemClock.elapsedRealtime() - liveStartedAt;
    }

    /**
     * Fixed at 100 once a source is selected, whereas the real view reports how much of the media
     * the player has buffered.
     */
    public int getBufferPercentage() {
        return currentSource == null ? 0 : 100;
    }

    public boolean canSeekBackward() {
        return currentSource != null;
    }

    public boolean canSeekForward() {
        return currentSource != null;
    }

    // endregion
    // region default handling

    private Map<String, Object> playhead() {
        Map<String, Object> properties = new HashMap<>();
        long position = getCurrentPositionLong();
        properties.put("video", currentVideo);
        properties.put("playheadPosition", (int) position);
        properties.put("playheadPositionLong", position);
        properties.put("duration", getDuration());
        properties.put("durationLong", getDurationLong());
        if (playback.isLive()) {
            properties.put("minPosition", 0);
            properties.put("minPositionLong", 0L);
            properties.put("maxPosition", (int) getLiveEdgeLong());
            properties.put("maxPositionLong", getLiveEdgeLong());
        }
        return properties;
    }

    private void takeStitchedLength(Event event) {
        Object timeline = event.properties.get("vmapTimeline");
        try {
            Method totalLength = timeline.getClass().getMethod("getTotalLength");
            totalLength.setAccessible(true);
            stitchedLengthMs = (Long) totalLength.invoke(timeline);
        } catch (Exception | LinkageError ignored) {
            stitchedLengthMs = -1;
        }
    }

    private void startPlaying() {
        // The first play loads the source synchronously on the calling thread before didPlay,
        // whereas the real player prepares the media asynchronously and reports load errors later.
        if (currentSource == null || playing || !(sourceLoaded || loadSource())) {
            return;
        }
        long duration = getDurationLong();
        if (duration > 0 && positionMs >= duration) {
            positionMs = 0;
        }
        playing = true;
        playStartedAt = SystemClock.elapsedRealtime();
        eventEmitter.emit("didPlay", playhead());
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    /**
     * Loads the current source's URL, then, for a protected video, asks its Widevine licence URL; on failure emits
     * "error" (a refused licence as the player's DRM session error) and gives false.
     */
    private boolean loadSource() {
        String url = currentSource.getUrl();
        // A URL that does not start with http, such as a file path, counts as loaded without being
        // opened, whereas the real player opens it and reports an error when it cannot be read.
        if (url == null || !url.startsWith("http")) {
            return sourceLoaded = true;
        }
        IOException failure = fetch(url, "GET");
        String licence = currentVideo.getStringProperty(Video.Fields.WIDEVINE_LICENSE_REQUEST_URL);
        if (failure == null && licence != null && !licence.isEmpty()) {
            IOException refusal = fetch(licence, "POST");
            if (refusal != null) {
                failure = new DrmSession.DrmSessionException(new MediaDrmCallbackException(new DataSpec(Uri.parse(licence)),
                        Uri.parse(licence), new HashMap<>(), 0, refusal), PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED);
            }
        }
        if (failure == null) {
            return sourceLoaded = true;
        }
        ExoPlaybackException error = ExoPlaybackException.createForSource(failure, failure instanceof DrmSession.DrmSessionException
                ? ((DrmSession.DrmSessionException) failure).errorCode : failure instanceof HttpDataSource.InvalidResponseCodeException
                ? PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS : PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", currentVideo);
        properties.put("error", error);
        properties.put("errorMessage", error.getMessage());
        eventEmitter.emit("error", properties);
        return false;
    }

    /** Requests the URL with the method; null when it answers 2xx, else the player's HTTP failure. */
    private static IOException fetch(String url, String method) {
        DataSpec spec = new DataSpec(Uri.parse(url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method);
                // The licence POST has an empty body, whereas the real player sends the key
                // request produced by the device's Widevine DRM.
                if (method.equals("POST")) {
                    connection.setDoOutput(true);
                    connection.getOutputStream().close();
                }
                int code = connection.getResponseCode();
                if (code / 100 == 2) {
                    try (InputStream in = connection.getInputStream()) {
                        // The body is read and discarded rather than parsed, so any 2xx reply
                        // counts as a loaded source even if it is not a playable manifest.
                        in.readAllBytes();
                    }
                    return null;
                }
                return new HttpDataSource.InvalidResponseCodeException(code, connection.getResponseMessage(), null,
                        connection.getHeaderFields(), spec, new byte[0]);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return new HttpDataSource.HttpDataSourceException(e, spec,
                    PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
    }

    private void pausePlaying() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPositionLong();
        playing = false;
        handler.removeCallbacks(progressTick);
        eventEmitter.emit("didPause", playhead());
    }

    private void stopPlaying() {
        boolean wasActive = playing || positionMs > 0;
        playing = false;
        positionMs = 0;
        handler.removeCallbacks(progressTick);
        if (wasActive) {
            eventEmitter.emit("didStop", playhead());
        }
    }

    private void seekPlayhead(Event event) {
        if (currentSource == null) {
            return;
        }
        long from = getCurrentPositionLong();
        long target = event.properties.containsKey("seekPositionLong")
                ? event.getLongProperty("seekPositionLong") : event.getIntegerProperty("seekPosition");
        long duration = getDurationLong();
        target = Math.max(0, duration > 0 ? Math.min(target, duration) : target);
        positionMs = target;
        playStartedAt = SystemClock.elapsedRealtime();
        Map<String, Object> properties = new HashMap<>(event.properties);
        properties.put("fromSeekPosition", (int) from);
        properties.put("seekPosition", (int) target);
        properties.put("seekPositionLong", target);
        properties.put("playheadPosition", (int) target);
        properties.put("playheadPositionLong", target);
        eventEmitter.emit("didSeekTo", properties);
    }

    private void onProgressTick() {
        if (!playing) {
            return;
        }
        long duration = getDurationLong();
        if (duration > 0 && getCurrentPositionLong() >= duration) {
            positionMs = duration;
            playing = false;
            eventEmitter.emit("progress", playhead());
            eventEmitter.emit("completed", playhead());
            return;
        }
        eventEmitter.emit("progress", playhead());
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    // endregion
}
