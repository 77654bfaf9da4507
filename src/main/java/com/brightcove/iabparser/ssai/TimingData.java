package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores values of <code>TimingData</code> elements of the <code>Brightcove SSAI</code> extension.
 */
@SuppressWarnings("WeakerAccess")
public class TimingData extends XppBase {

    /**
     * Default for any numeric child element that is absent. It reads as -1 through both the
     * Integer and Long getters.
     */
    public static final Integer UNSPECIFIED                       = -1;
    public static final String  TAG                               = "TimingData";
    // values
    static final        String  VALUE_AD_BREAK_DURATION_MS        = "adBreakDurationMs";
    static final        String  VALUE_AD_BREAK_REMAINING_MS       = "adBreakRemainingMs";
    static final        String  VALUE_TOTAL_PLAYABLE_ADS          = "totalPlayableAds";
    static final        String  VALUE_AD_REMAINING_MS             = "adRemainingMs";
    static final        String  VALUE_AD_INDEX                    = "adIndex";
    static final        String  VALUE_CURRENT_AD_SOURCE           = "currentAdSource";
    static final        String  VALUE_SEGMENT_TYPE                = "segmentType";
    // local
    private             Long    adBreakDurationMs;
    private             Long    adBreakRemainingMs;
    private             Integer totalPlayableAds;
    private             Long    adRemainingMs;
    private             Integer adIndex;
    private             String  currentAdSource;
    /**
     * Never null after parse. It is UNSUPPORTED when the element is missing or its text is
     * unrecognised.
     */
    private             SegmentType segmentType;

    /**
     * Constructs a {@link XmlPullParser} instance of {@link TimingData}.
     *
     * @param xpp A XML pull parser instance.
     */
    public TimingData(final XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Gets the duration of the entire ad break in <b>milliseconds</b>.
     *
     * @return The duration of the entire break in milliseconds.
     */
    public Long getAdBreakDurationMs() {
        return adBreakDurationMs;
    }

    public Long getAdBreakRemainingMs() {
        return adBreakRemainingMs;
    }

    /**
     * Gets the index of the current advertisement.
     *
     * @return The index of the current advertisement.
     */
    public Integer getAdIndex() {
        return adIndex;
    }

    /**
     * Gets the remaining time of the current advertisement in <b>milliseconds</b>.
     *
     * @return The remaining time of the current advertisement.
     */
    public Long getAdRemainingMs() {
        return adRemainingMs;
    }

    /**
     * Gets the source of the current ad.
     *
     * @return The source of the current ad.
     */
    public String getCurrentAdSource() {
        return currentAdSource;
    }

    public SegmentType getSegmentType() {
        return segmentType;
    }

    /**
     * Gets the total number of playable advertisements in the <code>ad break</code>.
     *
     * @return The total number of playable advertisements.
     */
    public Integer getTotalPlayableAds() {
        return totalPlayableAds;
    }

    @Override
    public void parse() throws XmlPullParserException {
        // Child elements are read by name until a non-start event ends the loop. That event is
        // passed to finish.
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            switch (xpp.getName()) {
                case VALUE_AD_BREAK_DURATION_MS:
                    adBreakDurationMs = getElement(VALUE_AD_BREAK_DURATION_MS, adBreakDurationMs);
                    break;
                case VALUE_AD_BREAK_REMAINING_MS:
                    adBreakRemainingMs = getElement(VALUE_AD_BREAK_REMAINING_MS, adBreakRemainingMs);
                    break;
                case VALUE_TOTAL_PLAYABLE_ADS:
                    totalPlayableAds = getElement(VALUE_TOTAL_PLAYABLE_ADS, totalPlayableAds);
                    break;
                case VALUE_AD_REMAINING_MS:
                    adRemainingMs = getElement(VALUE_AD_REMAINING_MS, adRemainingMs);
                    break;
                case VALUE_AD_INDEX:
                    adIndex = getElement(VALUE_AD_INDEX, adIndex);
                    break;
                case VALUE_CURRENT_AD_SOURCE:
                    currentAdSource = getElement(VALUE_CURRENT_AD_SOURCE, currentAdSource);
                    break;
                case VALUE_SEGMENT_TYPE:
                    // fromString matches case-insensitively, so "AD" and "ad" both give AD.
                    // Unknown text gives UNSUPPORTED.
                    segmentType = SegmentType.fromString(getElement(VALUE_SEGMENT_TYPE, segmentType));
                    break;
                default:
                    processUnexpectedElement(xpp.getName());
                    break;
            }

            event = getNextElementEvent();
        }

        // When no segmentType element appeared, the field is still null here.
        segmentType = segmentType == null ? SegmentType.UNSUPPORTED : segmentType;
        // This runs after the null fill, so validateType is always given a value.
        validateType(VALUE_SEGMENT_TYPE, segmentType);

        // Missing numeric children become -1 and a missing currentAdSource becomes an empty
        // string. After parse, no getter in this class returns null.
        adBreakDurationMs = verifyNotNullOrDefault(adBreakDurationMs, UNSPECIFIED.longValue());
        adBreakRemainingMs = verifyNotNullOrDefault(adBreakRemainingMs, UNSPECIFIED.longValue());
        totalPlayableAds = verifyNotNullOrDefault(totalPlayableAds, UNSPECIFIED);
        adRemainingMs = verifyNotNullOrDefault(adRemainingMs, UNSPECIFIED.longValue());
        adIndex = verifyNotNullOrDefault(adIndex, UNSPECIFIED);
        currentAdSource = verifyNotNullOrDefault(currentAdSource, "");

        finish(event, TAG);
    }

    public enum SegmentType {
        UNSUPPORTED("unsupported"),
        AD("ad"),
        SLATE("slate");

        private final String value;

        SegmentType(String value) {
            this.value = value;
        }

        /**
         * Scans all three values in order. equalsIgnoreCase returns false for null, so a null
         * input also falls through to UNSUPPORTED.
         */
        public static SegmentType fromString(String value) {
            for (SegmentType segmentType : SegmentType.values()) {
                if (segmentType.value.equalsIgnoreCase(value)) {
                    return segmentType;
                }
            }

            return UNSUPPORTED;
        }

        public String getValue() {
            return value;
        }
    }
}
