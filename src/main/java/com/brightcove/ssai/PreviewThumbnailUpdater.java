/*
 * Fills a Video's previewThumbnailSources property with thumbnail formats taken from VMAP
 * extensions. update reads the extension thumbnail list, maps each entry through
 * SSAIThumbnailMapper, drops EMPTY results, and puts the remaining list into the map returned by
 * getProperties.
 */
package com.brightcove.ssai;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.ThumbnailURL;
import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.functional.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Modify given Video to cater for the instructions from given VMAP.
 */
class PreviewThumbnailUpdater {

    private SSAIThumbnailMapper ssaiThumbnailMapper = new SSAIThumbnailMapper();

    public void update(@NonNull Video videoRef, @NonNull VMAP vmap) {
        Objects.requireNonNull(videoRef, "Video cannot be null");
        Objects.requireNonNull(vmap, "VMAP cannot be null");
        Extensions ext = vmap.getExtensions();
        // A missing extensions object and a missing list are both treated as an empty list, so
        // update still completes.
        List<ThumbnailURL> urls = ext != null && ext.getThumbnailURLList() != null ? ext.getThumbnailURLList() : Collections.emptyList();
        List<PreviewThumbnailFormat> formats = new ArrayList<>();
        for (ThumbnailURL url : urls) {
            PreviewThumbnailFormat format = ssaiThumbnailMapper.apply(url);
            // The identity comparison works because the mapper returns the shared EMPTY constant
            // for unusable entries.
            if (format != PreviewThumbnailFormat.EMPTY) {
                formats.add(format);
            }
        }
        Map<String, Object> properties = videoRef.getProperties();
        // Written even when formats is empty, replacing any earlier value under this key.
        properties.put("previewThumbnailSources", formats);
    }

    public static class SSAIThumbnailMapper implements Function<ThumbnailURL, PreviewThumbnailFormat> {

        /**
         * The enclosing class can still call this private constructor, since the mapper is a
         * nested class.
         */
        private SSAIThumbnailMapper() {
        }

        @NonNull
        @Override
        public PreviewThumbnailFormat apply(@NonNull ThumbnailURL thumbnailURL) {
            Objects.requireNonNull(thumbnailURL, "ThumbnailURL cannot be null");
            String url = thumbnailURL.getUrl();
            // A null or zero-length URL yields EMPTY, which update filters out.
            if (TextUtils.isEmpty(url)) {
                return PreviewThumbnailFormat.EMPTY;
            }
            return new PreviewThumbnailFormat(Uri.parse(url), thumbnailURL.getWidth(), thumbnailURL.getHeight(), thumbnailURL.getBandwidth());
        }
    }
}
