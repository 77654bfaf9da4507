/*
 * Builds an ExoPlayer track selection override for one video track group. The override keeps every
 * supported HEVC format and adds non-HEVC formats only to fill gaps. The group-based create asks
 * splitTrackGroupByHevcCodecs to filter each format through isSupported, which checks renderer
 * capability plus the optional Parameters limits, and to sort the survivors into an HEVC list and
 * a non-HEVC list. FormatHolderList then merges the non-HEVC holders into the HEVC list, skipping
 * those whose resolution matches an HEVC holder or whose bitrate matches an already merged
 * non-HEVC holder. The merged list is sorted back into track-group order and its indices become
 * the override.
 */
package com.brightcove.player.render;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Inclusive {@link TrackSelectionOverrideCreator} implementation that returns a
 * {@link TrackSelectionOverrides.TrackSelectionOverride} for the provided track group,
 * that selects every supported HEVC video track, plus the supported non-HEVC video tracks
 * whose resolution is not already covered by a selected HEVC track.
 */
public final class InclusiveHEVCVideoTrackSelectionOverride implements TrackSelectionOverrideCreator {

    /**
     * Matched as a substring of Format.codecs, so any codecs string containing these three letters
     * counts as HEVC, both in the split and in FormatHolder.
     */
    private static final String HEVC_CODEC_NAME = "hvc";
    private static final String TAG = InclusiveHEVCVideoTrackSelectionOverride.class.getSimpleName();

    /**
     * Used only to query supportsFormat; this class never enables it or feeds it samples.
     */
    @NonNull private final MediaCodecVideoRenderer mediaCodecVideoRenderer;

    /**
     * Taking the renderer directly lets tests inject one, and requireNonNull fails at construction
     * rather than at the first capability query.
     */
    @VisibleForTesting
    public InclusiveHEVCVideoTrackSelectionOverride (@NonNull MediaCodecVideoRenderer mediaCodecVideoRenderer) {
        this.mediaCodecVideoRenderer = Objects.requireNonNull(mediaCodecVideoRenderer);
    }

    /**
     * Instantiate an {@link InclusiveHEVCVideoTrackSelectionOverride} that will
     * select every HEVC video track.
     *
     * @param context A {@code Context}.
     * @return The created creator.
     */
    public static InclusiveHEVCVideoTrackSelectionOverride create(@NonNull Context context) {
        Objects.requireNonNull(context);
        // MediaCodecSelector.DEFAULT makes the capability answers depend on the decoders the
        // device reports.
        MediaCodecVideoRenderer mediaCodecVideoRenderer =
                new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT);
        return new InclusiveHEVCVideoTrackSelectionOverride(mediaCodecVideoRenderer);
    }

    /**
     * Returns true only when the renderer reports a handled support level and, if parameters are
     * given, the format also fits their maximum limits; a null format is unsupported.
     */
    private boolean isSupported(@Nullable Format format,
                                @Nullable DefaultTrackSelector.Parameters parameters) {
        if (format == null) return false;

        boolean isTrackSupported = false;
        try {
            // Only formats reported as fully handled (support level above 3) are accepted.
            int videoSupport = mediaCodecVideoRenderer
                    .supportsFormat(format) & 7;
            // supportsFormat packs several capabilities into one int, and & 7 keeps only the
            // three-bit format-support level, so only levels 4 to 7 pass.
            isTrackSupported = videoSupport != 3
                    && videoSupport != 0
                    && videoSupport != 1
                    && videoSupport != 2;
        } catch (ExoPlaybackException e) {
            // Do nothing.
        }
        // If supportsFormat threw, isTrackSupported is still false here, and the &= can only
        // narrow the result, never turn an unsupported format into a supported one.
        if (parameters != null) {
            isTrackSupported &= isSupportedByParametersConstraints(format, parameters);
        }
        return isTrackSupported;
    }

    private boolean isSupportedByParametersConstraints(@NonNull Format format,
                                                      @NonNull DefaultTrackSelector.Parameters parameters) {
        // constraints
        int maxWidth = parameters.maxVideoWidth;
        int maxHeight = parameters.maxVideoHeight;
        int maxFrameRate = parameters.maxVideoFrameRate;
        int maxBitrate = parameters.maxVideoBitrate;

        // A value of -1 (unknown) passes its check. Example: a 1920x1080 format with bitrate -1
        // under maxVideoWidth 1280 fails on width alone, while its unknown bitrate never blocks
        // it. frameRate is a float compared against the int limit.
        return ((format.width == -1 || format.width <= maxWidth)
                && (format.height == -1 || format.height <= maxHeight)
                && (format.frameRate == -1 || format.frameRate <= maxFrameRate)
                && (format.bitrate == -1 || format.bitrate <= maxBitrate));
    }

    /**
     * Splits the supported formats of a track group into HEVC and non-HEVC formats.
     *
     * @param trackGroup The {@link TrackGroup} to verify.
     * @param parameters A {@link DefaultTrackSelector.Parameters} against which to check constraints.
     * @return A pair whose first element holds the HEVC formats and whose second holds the others.
     */
    private Pair<FormatHolderList, FormatHolderList> splitTrackGroupByHevcCodecs(
            @NonNull TrackGroup trackGroup,
            @Nullable DefaultTrackSelector.Parameters parameters) {

        FormatHolderList enabledNonHevcFormats = new FormatHolderList();
        // Despite its name, this list collects the HEVC holders and becomes the pair's first
        // element.
        FormatHolderList enabledConvertAvcFormats = new FormatHolderList();

        // Formats are visited in track-group order, which later decides which of two equal-bitrate
        // non-HEVC formats survives the merge.
        for (int i=0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            if (isSupported(format, parameters)) {
                // The holder keeps i so the override can point back to the format's position in
                // the group after the lists are merged and sorted.
                FormatHolder enabledFormatHolder = new FormatHolder(i, format);
                if (format.codecs != null && format.codecs.contains(HEVC_CODEC_NAME)) {
                    enabledConvertAvcFormats.add(enabledFormatHolder);
                } else {
                    enabledNonHevcFormats.add(enabledFormatHolder);
                }
            }
        }

        return new Pair<>(enabledConvertAvcFormats, enabledNonHevcFormats);
    }

    /**
     * Creates the override for the track group at the given index.
     *
     * @param tracks The available tracks information.
     * @param trackType The index of the track group to create the override for.
     * @param parameters The current selection parameters. Implementations may use this information
     *     when determining how to select each override.
     * @return A {@link TrackSelectionOverrides.TrackSelectionOverride}.
     */
    @Override
    @NonNull
    public TrackSelectionOverrides.TrackSelectionOverride create(@NonNull TrackGroupArray tracks,
                                 int trackType,
                                 @Nullable DefaultTrackSelector.Parameters parameters) {

        // trackType is passed to tracks.get as a group index.
        TrackGroup trackGroup = tracks.get(trackType);
        // Stays EMPTY_TRACK_SELECTION_OVERRIDES when the group is null or empty, or when no format
        // passes the support checks.
        TrackSelectionOverrides.TrackSelectionOverride trackSelectionOverride = EMPTY_TRACK_SELECTION_OVERRIDES;

        if ((trackGroup != null) && (trackGroup.length > 0)) {
            Pair<FormatHolderList, FormatHolderList> enabledConvertAvcNonConvertAvcFormats =
                    splitTrackGroupByHevcCodecs(trackGroup, parameters);
            FormatHolderList enabledConvertAvcFormats = enabledConvertAvcNonConvertAvcFormats.first;
            // The merge mutates the first list in place, so afterwards it holds the HEVC holders
            // plus the accepted non-HEVC ones.
            FormatHolderList
                    .addAllNonHevcFormats(enabledConvertAvcFormats, enabledConvertAvcNonConvertAvcFormats.second);

            if (enabledConvertAvcFormats.size() > 0) {
                // formatIndicesOf sorts the list in place before reading indices, so the override
                // lists indices in ascending group order.
                ImmutableList<Integer> enabledFormatIndices = FormatHolderList.formatIndicesOf(enabledConvertAvcFormats);
                trackSelectionOverride =
                        new TrackSelectionOverrides.TrackSelectionOverride(trackGroup, enabledFormatIndices);
            }
        }
        return trackSelectionOverride;
    }

    /**
     * Pairs a format with its position in the track group and caches whether it counts as HEVC;
     * ordering is by that position only.
     */
    public static final class FormatHolder implements Comparable<FormatHolder> {
        private final int index;
        @NonNull private final Format format;
        private final boolean isHEVC;

        private FormatHolder(int index, @NonNull Format format) {
            this.index = index;
            this.format = format;
            isHEVC = format.codecs != null && format.codecs.contains(HEVC_CODEC_NAME);
        }

        private boolean isHEVC() {
            return isHEVC;
        }

        private boolean isSameBitrate(@NonNull FormatHolder otherFormatHolder) {
            return otherFormatHolder.format.bitrate == format.bitrate;
        }

        private boolean isSameResolution(@NonNull FormatHolder otherFormatHolder) {
            return otherFormatHolder.format.width == format.width
                    && otherFormatHolder.format.height == format.height;
        }

        @Override
        public int compareTo(FormatHolder o) {
            // Indices are non-negative group positions, so the subtraction cannot overflow;
            // holders at 4 and 1 compare as 3, which places index 1 first.
            return this.index - o.index;
        }

        public static int getIndex(FormatHolder formatHolder) {
            return formatHolder.index;
        }

        public static boolean isHevcHolder(FormatHolder formatHolder) {
            return formatHolder.isHEVC();
        }

        public static boolean haveSameBitrate(FormatHolder holder, FormatHolder other) {
            return holder.isSameBitrate(other);
        }

        public static boolean haveSameResolution(FormatHolder holder, FormatHolder other) {
            return holder.isSameResolution(other);
        }
    }

    /**
     * A holder list whose merge rules depend on what it already contains; its private constructor
     * means only this file creates one.
     */
    public static final class FormatHolderList extends ArrayList<FormatHolder> {
        private FormatHolderList() {}

        private void addAllNonHEVCFormatHolder (@NonNull FormatHolderList formatHolderList) {
            for (FormatHolder formatHolder : formatHolderList) {
                addNonHEVCFormatHolder(formatHolder);
            }
        }

        /**
         * HEVC holders are dropped here, so passing a mixed list adds only its non-HEVC members.
         */
        private void addNonHEVCFormatHolder(@NonNull FormatHolder formatHolder) {
            if (FormatHolder.isHevcHolder(formatHolder)) {
                return;
            }
            // Resolution is compared only against HEVC holders, and bitrate only against non-HEVC
            // ones. Example: with an HEVC 1920x1080 holder present, an AVC 1920x1080 is rejected;
            // an AVC 1280x720 at 3000000 is added; a later AVC 854x480 also at 3000000 is rejected
            // for matching the added AVC's bitrate.
            boolean isOtherResolutionLessBandwidthHEVC = true;
            for (FormatHolder holder : this) {
                if ((FormatHolder.isHevcHolder(holder) && FormatHolder.haveSameResolution(holder, formatHolder))
                        || (!FormatHolder.isHevcHolder(holder) && FormatHolder.haveSameBitrate(holder, formatHolder))) {
                    isOtherResolutionLessBandwidthHEVC = false;
                    break;
                }
            }
            if (isOtherResolutionLessBandwidthHEVC) {
                add(formatHolder);
            }
        }

        private ImmutableList<Integer> getFormatIndices() {
            //Keep the original order for video track groups
            Collections.sort(this);
            List<Integer> formatIndices = new ArrayList<>(size());
            for (int i = 0; i < size(); i++) {
                formatIndices.add(FormatHolder.getIndex(get(i)));
            }
            // The copy means later changes to this holder list cannot alter the indices handed to
            // the override.
            return ImmutableList.copyOf(formatIndices);
        }

        static public void addAllNonHevcFormats(FormatHolderList formatHolderList, FormatHolderList nonHevcFormatHolderList) {
            formatHolderList.addAllNonHEVCFormatHolder(nonHevcFormatHolderList);
        }

        static public ImmutableList<Integer> formatIndicesOf(FormatHolderList formatHolderList) {
            return formatHolderList.getFormatIndices();
        }
    }
}
