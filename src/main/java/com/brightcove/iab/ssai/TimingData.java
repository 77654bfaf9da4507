package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model of a TimingData element. After parse no getter returns null: absent numeric values become
 * UNSPECIFIED, currentAdSource becomes "", and segmentType becomes UNSUPPORTED.
 */
public class TimingData extends XppBase
{
    /**
     * Declared as an Integer. The Long fields receive it through longValue(), so the sentinel is
     * -1 in both types.
     */
    public static final Integer UNSPECIFIED = -1;
    public static final String TAG = "TimingData";

    public static final String VALUE_AD_BREAK_DURATION_MS = "adBreakDurationMs";
    public static final String VALUE_AD_BREAK_REMAINING_MS = "adBreakRemainingMs";
    public static final String VALUE_AD_INDEX = "adIndex";
    public static final String VALUE_AD_REMAINING_MS = "adRemainingMs";
    public static final String VALUE_CURRENT_AD_SOURCE = "currentAdSource";
    public static final String VALUE_SEGMENT_TYPE = "segmentType";
    public static final String VALUE_TOTAL_PLAYABLE_ADS = "totalPlayableAds";


    public enum SegmentType
    {
        UNSUPPORTED("unsupported"),
        AD("ad"),
        SLATE("slate");

        private final String value;

        SegmentType(String value)
        {
            this.value = value;
        }

        /**
         * Case-insensitive lookup: "AD" and "Ad" both give AD. Null or unknown strings give
         * UNSUPPORTED rather than null or an exception.
         */
        public static SegmentType fromString(String value)
        {
            for (SegmentType type : values())
            {
                if (type.value.equalsIgnoreCase(value))
                {
                    return type;
                }
            }
            return UNSUPPORTED;
        }

        public String getValue()
        {
            return value;
        }
    }



    private Long adBreakDurationMs;
    private Long adBreakRemainingMs;
    private Integer adIndex;
    private Long adRemainingMs;
    private String currentAdSource;
    private SegmentType segmentType;
    private Integer totalPlayableAds;


    public TimingData(XmlPullParser xpp)
    {
        super(xpp);
    }

    /**
     * Returns the ad break's total length in milliseconds. If the {@code adBreakDurationMs}
     * element was absent in the XML input data, then this method returns {@link #UNSPECIFIED}.
     */
    public Long getAdBreakDurationMs()
    {
        return adBreakDurationMs;
    }

    /**
     * Returns the ad break's remaining time in milliseconds. If the {@code adBreakRemainingMs} XML
     * element was absent in the input data then this method returns {@link #UNSPECIFIED}.
     */
    public Long getAdBreakRemainingMs()
    {
        return adBreakRemainingMs;
    }

    /**
     * Returns the ad's index in the ad break. If the {@code adIndex} XML element was absent in the
     * input data then this method returns {@link #UNSPECIFIED}.
     */
    public Integer getAdIndex()
    {
        return adIndex;
    }

    /**
     * Returns the playing ad's remaining time in milliseconds. If the {@code adRemainingMs} XML
     * element was absent in the input data then this method returns {@link #UNSPECIFIED}.
     */
    public Long getAdRemainingMs()
    {
        return adRemainingMs;
    }

    /**
     * Returns the playing ad's source indicator, or an empty string if it was absent.
     */
    public String getCurrentAdSource()
    {
        return currentAdSource;
    }

    /**
     * Returns the segment type, or {@link SegmentType#UNSUPPORTED} if it was absent.
     */
    public SegmentType getSegmentType()
    {
        return segmentType;
    }

    /**
     * Returns the ad break's total number of playable ads. If the {@code totalPlayableAds} XML
     * element was absent in the input data then this method returns {@link #UNSPECIFIED}.
     */
    public Integer getTotalPlayableAds()
    {
        return totalPlayableAds;
    }

    @Override
    public void parse()
            throws XmlPullParserException
    {
        // Reads children until the first non-start-tag event, which finish needs. Element names
        // must match the VALUE_ constants exactly.
        int evt = getNextElementEvent();
        while (evt == XmlPullParser.START_TAG)
        {
            final String elementName = xpp.getName();

            switch (elementName)
            {
                case VALUE_AD_BREAK_DURATION_MS:
                    adBreakDurationMs = getElement(VALUE_AD_BREAK_DURATION_MS, adBreakDurationMs);
                    break;

                case VALUE_AD_BREAK_REMAINING_MS:
                    adBreakRemainingMs = getElement(VALUE_AD_BREAK_REMAINING_MS, adBreakRemainingMs);
                    break;

                case VALUE_AD_INDEX:
                    adIndex = getElement(VALUE_AD_INDEX, adIndex);
                    break;

                case VALUE_AD_REMAINING_MS:
                    adRemainingMs = getElement(VALUE_AD_REMAINING_MS, adRemainingMs);
                    break;

                case VALUE_CURRENT_AD_SOURCE:
                    currentAdSource = getElement(VALUE_CURRENT_AD_SOURCE, currentAdSource);
                    break;

                case VALUE_SEGMENT_TYPE:
                    // The raw text goes through fromString, so an unknown value is stored as
                    // UNSUPPORTED instead of failing.
                    segmentType = SegmentType.fromString(getElement(VALUE_SEGMENT_TYPE, segmentType));
                    break;

                case VALUE_TOTAL_PLAYABLE_ADS:
                    totalPlayableAds = getElement(VALUE_TOTAL_PLAYABLE_ADS, totalPlayableAds);
                    break;
                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            evt = getNextElementEvent();
        }

        // Covers the case where the segmentType element is absent. When it is present, fromString
        // never returns null.
        segmentType = segmentType == null? SegmentType.UNSUPPORTED : segmentType;

        validateType(VALUE_SEGMENT_TYPE, segmentType);

        // Defaults are applied only after the loop, so values read from XML are kept. The
        // UNSPECIFIED Integer is widened for the Long fields, as noted at its declaration.
        adBreakDurationMs = verifyNotNullOrDefault(adBreakDurationMs, UNSPECIFIED.longValue());
        adBreakRemainingMs = verifyNotNullOrDefault(adBreakRemainingMs, UNSPECIFIED.longValue());
        totalPlayableAds = verifyNotNullOrDefault(totalPlayableAds, UNSPECIFIED);
        adRemainingMs = verifyNotNullOrDefault(adRemainingMs, UNSPECIFIED.longValue());
        adIndex = verifyNotNullOrDefault(adIndex, UNSPECIFIED);
        currentAdSource = verifyNotNullOrDefault(currentAdSource, "");

        final String streamName = "TimingData";

        finish(evt, streamName);
    }
}
