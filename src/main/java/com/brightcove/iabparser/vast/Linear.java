package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the {@code Linear} element of the VAST XML document.
 */
public class Linear extends XppBase {

  private static final int ZERO_PERCENT = 0;
  private static final int ONE_HUNDRED_PERCENT = 100;

  private AdParameters adParameters;
  private CreativeExtensions creativeExtensions;
  private String duration;
  private long durationUs;
  private final List<Icon> icons = new ArrayList<>();
  private long skipOffsetUs;
  private String skipoffset;
  private List<Tracking> trackingEvents = new ArrayList<>();
  private List<MediaFile> mediaFiles = new ArrayList<>();
  private VideoClicks videoClicks;

  /**
   * Constructor
   *
   * @param xpp Pull parser reading the XML document
   */
  public Linear(final XmlPullParser xpp) {
    super(xpp);
  }

  public AdParameters getAdParameters() {
    return adParameters;
  }

  public CreativeExtensions getCreativeExtensions() {
    return creativeExtensions;
  }

  /**
   * The duration of an individual segment of the inline ad, as given in the document.
   *
   * @return String
   */
  public String getDuration() {
    return duration;
  }

  /**
   * The duration of an individual segment of the inline ad specified as a position.
   *
   * @return Value in milliseconds
   */
  public int getDurationAsPosition() {
    // Integer division truncates, for example 1,500,999 us becomes 1500 ms.
    return (int) (durationUs / 1000);
  }

  /**
   * The duration of an individual segment of the inline ad in microseconds.
   *
   * @return Value comprised of microseconds
   */
  public long getDurationUs() {
    return durationUs;
  }

  public List<Icon> getIcons() {
    return icons;
  }

  public List<MediaFile> getMediaFiles() {
    return mediaFiles;
  }

  /**
   * The time at which the video asset may be skipped. Stored in microseconds.
   * -1 if the 'skipoffset' is null.
   *
   * @return Time in microseconds. -1 if the 'skipoffset' attribute is null.
   */
  public long getSkipOffsetUs() {
    return skipOffsetUs;
  }

  public String getSkipoffset() {
    return skipoffset;
  }

  /**
   * The time at which the video asset may be skipped.
   *
   * @return Skip offset as a position in milliseconds.
   * -1 if the 'skipoffset' is null.
   */
  public int getSkipoffsetAsPosition() {
    // -1 indicates the <Linear> element did not have a skipoffset attribute.
    return skipOffsetUs == -1 ? -1 : (int) (skipOffsetUs / 1000);
  }

  public List<Tracking> getTrackingEvents() {
    return trackingEvents;
  }

  public VideoClicks getVideoClicks() {
    return videoClicks;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attributeName = xpp.getAttributeName(i);
      final String attributeValue = xpp.getAttributeValue(i);
      if (attributeName.equals("skipoffset")) {
        skipoffset = attributeValue;
      } else {
        processUnexpectedAttribute(attributeName);
      }
    }
    // Resetting to -1 before the check makes an absent attribute give the -1 that
    // getSkipoffsetAsPosition tests for.
    skipOffsetUs = -1;
    if (skipoffset != null) {
      skipOffsetUs = validateDurationUs("Linear", "skipoffset", skipoffset);
    }

    boolean verifyNonEmptyMediaFileList = false;
    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "Duration":
          duration = getElement(elementName, duration);
          break;
        case "TrackingEvents":
          processWrappedElementList(elementName, "Tracking", Tracking.class, trackingEvents);
          break;
        case "AdParameters":
          adParameters = getElement(elementName, AdParameters.class, adParameters);
          break;
        case "MediaFiles":
          // The flag is set only when a <MediaFiles> wrapper appears. A <Linear> with no wrapper
          // at all is not reported below, only an empty wrapper is.
          verifyNonEmptyMediaFileList = true;
          processWrappedElementList(elementName, "MediaFile", MediaFile.class, mediaFiles);
          break;
        case "VideoClicks":
          videoClicks = getElement(elementName, VideoClicks.class, videoClicks);
          break;
        case "Icons":
          processWrappedElementList(elementName, "Icon", Icon.class, icons);
          break;
        case "CreativeExtensions":
          creativeExtensions =
              getElement(elementName, CreativeExtensions.class, creativeExtensions);
          break;
        default:
          processUnexpectedElement(elementName);
          break;
      }
    }
    // This runs after the child loop because <Duration> is a child element. The percent scaling
    // below needs durationUs to be set first.
    if (duration != null) {
      durationUs = validateDurationUs(
          "Linear", "duration", duration);
    } else {
      // If <Duration> is missing, durationUs stays 0, so any percent skip offset below scales to
      // 0.
      logSpecViolation("<Duration> element was expected, but not found.");
    }

    // If the 'skipoffset' attribute specifies a percent, scale it to microseconds now.
    if (skipOffsetUs >= ZERO_PERCENT && skipOffsetUs <= ONE_HUNDRED_PERCENT) {
      // For example, 25 with a 30,000,000 us duration gives 25 * 30,000,000 / 100 = 7,500,000 us.
      // Multiplying before dividing keeps the precision.
      skipOffsetUs = skipOffsetUs * durationUs / ONE_HUNDRED_PERCENT;
    }

    if (verifyNonEmptyMediaFileList && mediaFiles.size() == 0) {
      logSpecViolation("At least one <MediaFile> element was expected, none were found.");
    }
    finish(level, "Linear");
  }
}
