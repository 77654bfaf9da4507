package com.brightcove.ssai;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.player.controller.HlsSourceSelector;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Objects;

import java.util.Locale;
import java.util.regex.Pattern;

class SSAILiveDetector {
    /**
     * One selector shared by every call; isLive uses it to pick the HLS source whose URL is
     * tested.
     */
    private static HlsSourceSelector mHlsSourceSelector = new HlsSourceSelector();

    /**
     * Matches only http or https URLs ending in "_ssai", any one character, then ".m3u8".
     * isSSAISource strips the query and lowercases before matching.
     */
    private static final Pattern PATTERN_SLS = Pattern.compile("^http(s?)://.*_ssai.\\.m3u8$");

    /**
     * Detects if the supplied {@link Video} corresponds to live-content or VoD.
     *
     * @param video the {@link Video} object to be analysed
     * @return true - if is live, false otherwise
     */
    public static boolean isLive(@NonNull Video video) {

        Objects.requireNonNull(video, "Video must not be null");

        boolean isLive = false;

        try {

            boolean durationNotFound = video.getDurationLong() == -1 || video.getDurationLong() == 0;
            boolean duration = video.getDuration() == -1 || video.getDuration() == 0;

            // A duration of -1 or 0 means unknown length. "durationLong" decides when that
            // property exists, otherwise "duration" does. Only unknown-length videos get their
            // source URL tested.
            if ( (video.getProperties().containsKey("durationLong") ? durationNotFound : duration ) ) {
                isLive = isSSAISource(mHlsSourceSelector.selectSource(video));
            }

        } catch (NoSourceFoundException e) {
            // A video with no HLS source is reported as not live.
            e.printStackTrace();
        }

        return isLive;
    }

    /**
     * Detects if the supplied {@link Source} corresponds to a live-content SSAI source.
     *
     * @param source the source to be inspected
     * @return true - if is live, false otherwise
     */
    public static boolean isSSAISource(@NonNull Source source) {
        Objects.requireNonNull(source, "Source must not be null");

        // Drops everything from the first "?" and lowercases, so "X_SSAIA.M3U8?t=1" still matches.
        // A URL starting with "?" leaves an empty string and returns false.
        String url = source.getUrl().split("[?]")[0].toLowerCase(Locale.getDefault());

        if (!TextUtils.isEmpty(url)) {
            return PATTERN_SLS.matcher(url).matches();
        }

        return false;
    }
}
