package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.BaseAd;
import com.brightcove.iabparser.vast.Creative;
import com.brightcove.iabparser.vast.CreativeInfo;
import com.brightcove.iabparser.vast.Linear;
import com.brightcove.iabparser.vast.VAST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Element which defines VAST elements to be played in a time-defined sequence.
 */
public class AdBreak extends XppBase {

  private static final String TAG = "AdBreak";

  /**
   * Position returned by {@link #getTimeOffsetAsPosition()} for post-roll breaks
   * ({@code Integer.MAX_VALUE - 1}).
   */
  public static final int POST_ROLL_TIME_OFFSET = Integer.MAX_VALUE - 1;

  /**
   * Post-roll time offset expressed in microseconds.
   */
  public static final long POST_ROLL_TIME_OFFSET_US = Long.MAX_VALUE;

  /**
   * Enumerates the type of ad breaks.
   */
  public enum Type {
    /**
     * Generic break to validate against a value with no enumeration literal defined.
     */
    UNSUPPORTED,
    /**
     * Identifies VAST Ad elements that are intended to be streamed into the same ad break using
     * the content stream or resource (for example, MP4).
     */
    LINEAR,
    /**
     * Identifies VAST Ad elements that will not be transcoded or streamed into the same ad break
     * using the content stream or resource (for example, MP4)
     */
    NONLINEAR,
    /**
     * Identifies VAST Ad elements that will be displayed, but do not occur in a particular break.
     * For example, a display breaks could identify a video window overlaid or played in a frame
     * with the master content.
     */
    DISPLAY
  }

  /**
   * Enumerates the formats that "timeOffset" attribute may have.
   */
  public enum OffsetType {

    /**
     * Unsupported or unknown format.
     */
    UNSUPPORTED,

    /**
     * "timeOffset" follows time formats defined as VAST "time" elements. That is
     * HH:MM:SS.mmm notation.
     */
    TIME,

    /**
     * "timeOffset" follows position notation, starting with '#' symbol.
     */
    POSITION
  }

  ///////////////////////////////////////////////////////////////////////////
  // Error Codes
  ///////////////////////////////////////////////////////////////////////////
  private static final long UNSUPPORTED = -1L;

  /**
   * Error codes are negative so they can share the return value with valid offsets;
   * validateTimeOffsetUs tells them apart with timeOffsetUs < 0.
   */
  private static final long UNSUPPORTED_POSITION = -2L;
  ///////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////
  private static final String BREAK_ID_ATTR = "breakId";

  private static final String BREAK_TYPE_ATTR = "breakType";

  private static final String ID_ATTR = "id";

  private static final String REPEAT_AFTER_ATTR = "repeatAfter";

  private static final String TIME_OFFSET_ATTR = "timeOffset";

  ///////////////////////////////////////////////////////////////////////////
  // Attributes
  ///////////////////////////////////////////////////////////////////////////
  private AdSource adSource;

  private String breakId;

  private String breakType;
  private final List<CreativeInfo> creativeInfoList = new ArrayList<CreativeInfo>();

  // Audit fields
  private int duration;
  private int durationUs;
  private Extensions extensions;
  private OffsetType offsetType = OffsetType.UNSUPPORTED;

  private String repeatAfter;

  private String timeOffset;
  /**
   * 0 for pre-roll, Long.MAX_VALUE (POST_ROLL_TIME_OFFSET_US) for post-roll, and a negative error
   * code when a bad offset is accepted in non-strict mode.
   */
  private long timeOffsetUs;

  private TrackingEvents trackingEvents;

  /**
   * Default constructor with the XmlPullParser on whose top this instance must reside.
   *
   * @param xpp the XmlPullParser on whose top this instance must reside.
   */
  public AdBreak(final XmlPullParser xpp) {
    super(xpp);
    // configure supported attributes
    attributeNameList.addAll(
        Arrays.asList(TIME_OFFSET_ATTR, BREAK_TYPE_ATTR, BREAK_ID_ATTR, REPEAT_AFTER_ATTR));
    // configure required attributes
    requiredAttributeNameList.addAll(Arrays.asList(TIME_OFFSET_ATTR, BREAK_TYPE_ATTR));
  }

  /**
   * Obtains a human-readable well-formatted message for the given error code.
   *
   * @param errorCode the error code to get description for.
   *
   * @return well-formatted message for the given error code.
   */
  private static String getErrorMessage(final long errorCode) {
    String errorMessage;
    if (errorCode == UNSUPPORTED) {
      errorMessage = "tbd";
    } else if (errorCode == UNSUPPORTED_POSITION) {
      errorMessage = "Position notation is not supported yet.";
    } else {
      errorMessage = "Unknown error code " + errorCode;
    }
    return errorMessage;
  }

  /**
   * Gets the VAST document from the VASTData or, failing that, the VASTAdData of the AdSource and
   * builds the list of CreativeInfo objects from the creatives of its inline ads.
   */
  private void processCreatives() {
    // VASTAdData is consulted only when there is no VASTData, not when VASTData holds no VAST.
    // Only inline ads contribute; ads without an InLine add no entries.
    VAST vast = null;
    final AdSource adSource = getAdSource();
    if (adSource != null) {
      final VASTData vastData = adSource.getVASTData();
      if (vastData != null) {
        vast = vastData.getVAST();
      } else {
        final VASTAdData vastAdData = adSource.getVASTAdData();
        if (vastAdData != null) {
          vast = vastAdData.getVAST();
        }
      }
      if (vast != null) {
        for (final Ad ad : vast.getAdList()) {
          final BaseAd baseAd = ad.getInLine();
          if (baseAd != null) {
            // get durations from creatives
            for (final Creative creative : baseAd.getCreatives()) {
              final Linear linear = creative.getLinear();
              // A creative without a Linear is still listed, with 0 µs, so it adds nothing to the
              // duration totals.
              long creativeDurationInUs = 0L;
              if (linear != null) {
                creativeDurationInUs = linear.getDurationUs();
              }
              final CreativeInfo creativeInfo = new CreativeInfo(creative.getId(),
                  creative.getAdId(), creativeDurationInUs);
              creativeInfoList.add(creativeInfo);
            }
          }
        }
      }
    }
  }

  /**
   * Validates the "timeOffset" attribute, converting it to "timeOffsetUs" value.
   * <p>
   * "timeOffset" can be expressed as:
   * <ul>
   *   <li>"start" or "0%", which is 0</li>
   *   <li>"end" or "100%", which is {@link Long#MAX_VALUE}</li>
   *   <li>VMAP position notation (#{position})</li>
   *   <li>VAST 3.0 Time notation (HH:MM:SS.mmm format)</li>
   * </ul>
   *
   * @return "timeOffset" value as microseconds from the start time
   * @throws XmlPullParserException on parsing errors
   */
  private long validateTimeOffsetUs() throws XmlPullParserException {
    long timeOffsetUs;
    // Relies on parse having read timeOffset; a null value would throw NullPointerException at the
    // first equals.
    final String timeOffset = this.timeOffset;
    // Matching is exact and case-sensitive; any other percentage falls through to duration
    // parsing.
    if (timeOffset.equals("start") || timeOffset.equals("0%")) {
      offsetType = OffsetType.TIME;
      timeOffsetUs = 0;

    } else if (timeOffset.equals("end") || timeOffset.equals("100%")) {
      offsetType = OffsetType.TIME;
      timeOffsetUs = Long.MAX_VALUE;

    } else if (timeOffset.startsWith("#")) {
      // offsetType is set only after validatePosition returns, so a throw there leaves the
      // previous type.
      timeOffsetUs = validatePosition(timeOffset);
      offsetType = OffsetType.POSITION;

    } else {
      timeOffsetUs = validateDurationUs(TAG, TIME_OFFSET_ATTR, timeOffset);
      offsetType = OffsetType.TIME;
    }

    // if timeOffsetUs is not valid, prepare message
    if (timeOffsetUs < 0) {
      final String errorMessage = "Invalid '" + TIME_OFFSET_ATTR + "'" + " value: " + timeOffset
          + ". " + getErrorMessage(timeOffsetUs);
      if (strict) {
        throwException(errorMessage);
      }
    }
    return timeOffsetUs;
  }

  public AdSource getAdSource() {
    return adSource;
  }

  public String getBreakId() {
    return breakId;
  }

  public String getBreakType() {
    return breakType;
  }

  public List<CreativeInfo> getCreativeInfoList() {
    return creativeInfoList;
  }

  public int getDuration() {
    return duration;
  }

  public int getDurationUs() {
    return durationUs;
  }

  public Extensions getExtensions() {
    return extensions;
  }

  /**
   * {@link OffsetType} of the current {@link AdBreak}. The offset type corresponds to the format
   * used to define the "timeOffset" attribute.
   *
   * @return {@link OffsetType} bound to the given AdBreak.
   */
  public OffsetType getOffsetType() {
    return offsetType;
  }

  public String getRepeatAfter() {
    return repeatAfter;
  }

  public String getTimeOffset() {
    return timeOffset;
  }

  /**
   * Gets the "timeOffset" attribute as if it was a time equivalent position. The following rules
   * apply:
   * <ul>
   *   <li>A post-roll offset ({@link Long#MAX_VALUE}) returns {@link #POST_ROLL_TIME_OFFSET}.</li>
   *   <li>An offset of 1 microsecond returns -1.</li>
   *   <li>Any other offset is converted to milliseconds since content start.</li>
   * </ul>
   *
   * @return "timeOffset" as if it was a time equivalent position.
   */
  public int getTimeOffsetAsPosition() {
    final int output;
    final long timeOffsetUs = this.timeOffsetUs;
    // Post-roll is mapped explicitly because Long.MAX_VALUE / 1000 does not fit in an int.
    if (timeOffsetUs == Long.MAX_VALUE) {
      output = POST_ROLL_TIME_OFFSET;
    } else if (timeOffsetUs == 1L) {
      output = -1;
    } else {
      // Integer division truncates: 1,500,999 µs gives 1500 ms.
      output = (int) (timeOffsetUs / 1000L);
    }
    return output;
  }

  /**
   * It is in microseconds.
   *
   * @return value in microseconds.
   */
  public long getTimeOffsetUs() {
    return timeOffsetUs;
  }

  public TrackingEvents getTrackingEvents() {
    return trackingEvents;
  }

  public Type getTypeAsEnum() {
    // Upper-casing with Locale.US keeps "linear" matching LINEAR under any default locale; a value
    // matching no literal maps to UNSUPPORTED.
    try {
      return Type.valueOf(breakType.toUpperCase(Locale.US));
    } catch (final IllegalArgumentException e) {
      return Type.UNSUPPORTED;
    }
  }

  @Override
  public final void parse() throws XmlPullParserException {
    // read attributes
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attrName = xpp.getAttributeName(i);
      final String attrValue = xpp.getAttributeValue(i);
      switch (attrName) {
        case ID_ATTR:
        // "id" and "breakId" both fill breakId; if both are present, the later attribute wins.
        case BREAK_ID_ATTR:
          breakId = attrValue;
          break;
        case REPEAT_AFTER_ATTR:
          repeatAfter = attrValue;
          break;
        case TIME_OFFSET_ATTR:
          timeOffset = attrValue;
          break;
        case BREAK_TYPE_ATTR:
          breakType = attrValue;
          break;
        default:
          processUnexpectedAttribute(attrName);
          break;
      }
    }
    // validate required attributes
    final HashMap<String, String> requiredAttributeMap = new HashMap<String, String>();
    requiredAttributeMap.put(TIME_OFFSET_ATTR, timeOffset);
    requiredAttributeMap.put(BREAK_TYPE_ATTR, breakType);
    checkRequiredAttributes(requiredAttributeMap);
    // read content
    int eventType = getNextElementEvent();
    String elementName;
    // Children are read until an event other than START_TAG; that event is handed to finish.
    while (eventType == XmlPullParser.START_TAG) {
      elementName = xpp.getName();
      switch (elementName) {
        case "AdSource":
          adSource = getElement(elementName, AdSource.class, adSource);
          break;
        case "Extensions":
          extensions = getElement(elementName, Extensions.class, extensions);
          break;
        case "TrackingEvents":
          trackingEvents = getElement(elementName, TrackingEvents.class, trackingEvents);
          break;
        default:
          processUnexpectedElement(elementName);
          break;
      }
      eventType = getNextElementEvent();
    }
    // validate "type" attribute
    validateType(TAG, getTypeAsEnum(), breakType);
    // validate "timeOffset" attribute
    timeOffsetUs = validateTimeOffsetUs();
    // creativeInfoList and the duration totals are only appended to, never reset, so every call to
    // parse adds to them.
    processCreatives();

    // audit fields
    for (final CreativeInfo info : creativeInfoList) {
      duration += info.getDuration();
      durationUs += info.getDurationUs();
    }
    finish(eventType, TAG);
  }

  /**
   * Convenient way to set the end position of the AdBreak timeOffset attribute. It will only
   * apply it to the timeOffsetUs attribute if the timeOffset is either end or 100%.
   *
   * @param position the position to check and set if desired.
   */
  @Deprecated
  public void setEndPosition(final int position) {
    if (timeOffset.equals("end") || timeOffset.equals("100%")) {
      // The position is in milliseconds: 120000 gives 120,000,000 µs, after which
      // getTimeOffsetAsPosition returns 120000 instead of POST_ROLL_TIME_OFFSET.
      timeOffsetUs = position * 1000L;
    }
  }

  /**
   * Convenient way to shift the start position of the AdBreak timeOffset attribute. It will only
   * consider the timeOffsetUs attribute if the timeOffset is not start, 0%, end or 100%.
   *
   * @param position the position to check and set if desired.
   */
  @Deprecated
  public void setStartPosition(final int position) {
    if (!timeOffset.equals("start") && !timeOffset.equals("0%")
        && !timeOffset.equals("end") && !timeOffset.equals("100%")) {
      // Shifts time, position and other percentage offsets alike; only the pre-roll and post-roll
      // keywords are left untouched.
      timeOffsetUs += position * 1000L;
    }
  }

  public void setTimeOffsetAsPosition(final int position) {
    // The 1000L literal makes the multiplication happen in long, so positions near
    // Integer.MAX_VALUE ms do not overflow.
    timeOffsetUs = position * 1000L;
  }
}
