/*
 * Turns a parsed WebVTT document into a ThumbnailDocument in two stages. First each caption cue
 * becomes a TimedThumbnail: its text is parsed as the image URI, and its begin and end times
 * become the thumbnail's time range. Then the whole list goes to the ThumbnailDocumentCreator
 * given to the constructor. The nested list mapper applies the single-cue mapper to each cue in
 * order, and apply only chains these steps.
 */
package com.brightcove.player.mediacontroller;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.brightcove.player.captioning.BrightcoveClosedCaption;
import com.brightcove.player.model.WebVTTDocument;
import com.brightcove.player.util.Objects;
import com.brightcove.player.util.functional.Function;

import java.util.ArrayList;
import java.util.List;

final class WebVTTMapper implements Function<WebVTTDocument, ThumbnailDocument> {

    /**
     * Maps Brightcove Closed Caption elements to TimedThumbnail intances
     */
    @NonNull
    private final BrightcoveClosedCaptionListMapper mBrightcoveClosedCaptionListMapper;

    /**
     * ThumbnaliDocument creator use to interpret the TimedThumbnails and transforms
     * those into ThumbnailDocuments.
     */
    @NonNull
    private final ThumbnailDocumentCreator mThumbnailDocumentCreator;

    /**
     * Creates a new Mapper to transform a {@link WebVTTDocument} to a {@link ThumbnailDocument}
     */
    public WebVTTMapper(@NonNull ThumbnailDocumentCreator thumbnailDocumentCreator) {
        // The creator is checked for null when the mapper is built, so apply can use it with no
        // further checks.
        mThumbnailDocumentCreator = Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
        mBrightcoveClosedCaptionListMapper = new BrightcoveClosedCaptionListMapper();

    }

    @Override
    @NonNull
    public ThumbnailDocument apply(@NonNull WebVTTDocument webVTTDocument) {
        List<BrightcoveClosedCaption> brightcoveClosedCaptions = webVTTDocument.getCaptions();
        // Thumbnails come out in the same order as the captions, one for each; an empty caption
        // list gives an empty list, which is still passed to the creator.
        List<TimedThumbnail> thumbnails = mBrightcoveClosedCaptionListMapper.apply(brightcoveClosedCaptions);
        return mThumbnailDocumentCreator.createThumbnailDocument(thumbnails);
    }

    public static class BrightcoveClosedCaptionListMapper
        implements Function<List<BrightcoveClosedCaption>, List<TimedThumbnail>> {

        @NonNull
        private final BrightcoveClosedCaptionMapper mBrightcoveClosedCaptionMapper;

        public BrightcoveClosedCaptionListMapper() {
            mBrightcoveClosedCaptionMapper = new BrightcoveClosedCaptionMapper();
        }

        @NonNull
        @Override
        public List<TimedThumbnail> apply(@NonNull List<BrightcoveClosedCaption> brightcoveClosedCaptions) {
            // A fresh list is built on each call, and the input list is only read, never changed.
            List<TimedThumbnail> thumbnails = new ArrayList<>();
            for (BrightcoveClosedCaption caption : brightcoveClosedCaptions) {
                thumbnails.add(mBrightcoveClosedCaptionMapper.apply(caption));
            }
            return thumbnails;
        }

    }

    public static class BrightcoveClosedCaptionMapper
        implements Function<BrightcoveClosedCaption, TimedThumbnail> {

        /**
         * The private constructor means only code inside WebVTTMapper, such as the list mapper,
         * can create this mapper.
         */
        private BrightcoveClosedCaptionMapper() {}

        @NonNull
        @Override
        public TimedThumbnail apply(@NonNull BrightcoveClosedCaption brightcoveClosedCaption) {
            // A cue whose text is "thumbs/0001.jpg", with begin 0 and end 5000, becomes a
            // TimedThumbnail(0, 5000) pointing at that relative URI.
            Uri mediaUri = Uri.parse(brightcoveClosedCaption.getCaption());
            long beginTime = brightcoveClosedCaption.getBeginTimeLong();
            long endTime = brightcoveClosedCaption.getEndTimeLong();
            return new TimedThumbnail(beginTime, endTime, mediaUri);
        }
    }
}
