/*
 * Parses a NonLinear element in two passes: first its attributes, keeping each raw string and
 * converting sizes to ints and minSuggestedDuration to microseconds, then its children. Width and
 * height are checked with checkRequiredAttributes after the attribute pass. StaticResource,
 * IFrameResource and HTMLResource are registered as one union named "resource" before the child
 * loop, and each is read through getElementUnion under that key. The click-through is kept as text
 * and URI, and click-tracking entries build up in a list.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the {@code NonLinear} element of the VAST XML document.
 */
public class NonLinear extends XppBase {

  private String apiFramework;
  private AdParameters adParameters;
  private IFrameResource iFrameResource;
  private HTMLResource htmlResource;
  private String id;
  private String nonLinearClickThrough;
  private URI nonLinearClickThroughAsUri;
  /**
   * Created once in the constructor; parse only appends to it through processInlineElementList.
   */
  private final List<NonLinearClickTracking> nonLinearClickTrackingList;
  private String maintainAspectRatio;
  private String expandedHeight;
  /**
   * The int size fields stay 0 when their attribute is absent, since only processAttributes
   * assigns them.
   */
  private int expandedHeightAsInt;
  private String expandedWidth;
  private int expandedWidthAsInt;
  private String height;
  private int heightAsInt;
  private String scalable;
  private StaticResource staticResource;
  private String width;
  private int widthAsInt;
  private String minSuggestedDuration;
  /**
   * Stays 0 unless the minSuggestedDuration attribute is present.
   */
  private long minSuggestedDurationUs;

  public NonLinear(final XmlPullParser xpp) {
    super(xpp);

    nonLinearClickTrackingList = new ArrayList<NonLinearClickTracking>();
  }

  /**
   * Stores every recognised attribute; the boolean passed to validateInt is true for width and
   * height and false for the expanded sizes, matching the required and optional labels below. Any
   * other attribute name goes to processUnexpectedAttribute.
   */
  private void processAttributes(final String containerName) throws XmlPullParserException {
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      final String attributeName = xpp.getAttributeName(i);
      final String attributeValue = xpp.getAttributeValue(i);
      switch (attributeName) {
        case "minSuggestedDuration":
          minSuggestedDuration = attributeValue;
          if (attributeValue != null) {
            minSuggestedDurationUs = validateDurationUs("NonLinear",
                "minSuggestedDuration", attributeValue);
          }
          break;
        case "height": // Required attribute
          height = attributeValue;
          heightAsInt = validateInt(containerName, attributeName, attributeValue, true);
          break;
        case "expandedHeight": // Optional attribute
          expandedHeight = attributeValue;
          expandedHeightAsInt = validateInt(containerName, attributeName, attributeValue, false);
          break;
        case "scalable": // Optional attribute
          scalable = attributeValue;
          break;
        case "apiFramework": // Optional attribute
          apiFramework = attributeValue;
          break;
        case "id": // Optional attribute
          id = attributeValue;
          break;
        case "width": // Required attribute
          width = attributeValue;
          widthAsInt = validateInt(containerName, attributeName, attributeValue, true);
          break;
        case "maintainAspectRatio": // Optional attribute
          maintainAspectRatio = attributeValue;
          break;
        case "expandedWidth": // Optional attribute
          expandedWidth = attributeValue;
          expandedWidthAsInt = validateInt(containerName, attributeName, attributeValue, false);
          break;
        default:
          processUnexpectedAttribute(attributeName);
          break;
      }
    }
  }

  public AdParameters getAdParameters() {
    return adParameters;
  }

  /**
   * The API framework to use to execute the JavaScript provided
   *
   * @return String containing the name of the API framework.
   */
  public String getApiFramework() {
    return apiFramework;
  }

  public String getExpandedHeight() {
    return expandedHeight;
  }

  public int getExpandedHeightAsInt() {
    return expandedHeightAsInt;
  }

  public String getExpandedWidth() {
    return expandedWidth;
  }

  public int getExpandedWidthAsInt() {
    return expandedWidthAsInt;
  }

  public String getHeight() {
    return height;
  }

  public int getHeightAsInt() {
    return heightAsInt;
  }

  /**
   * Only one of StaticResource, IFrameResource or HtmlResource can be found.
   *
   * @return HTMLResource
   */
  public HTMLResource getHtmlResource() {
    return htmlResource;
  }

  /**
   * Only one of StaticResource, IFrameResource or HtmlResource can be found.
   *
   * @return IFrameResource
   */
  public IFrameResource getIFrameResource() {
    return iFrameResource;
  }

  public String getId() {
    return id;
  }

  public String getMaintainAspectRatio() {
    return maintainAspectRatio;
  }

  public String getMinSuggestedDuration() {
    return minSuggestedDuration;
  }

  /**
   * The min duration of the ad as position
   *
   * @return Value in milliseconds
   */
  public int getMinSuggestedDurationAsPosition() {
    // Integer division truncates, e.g. 2,500,999 microseconds gives 2500 milliseconds.
    return (int) (minSuggestedDurationUs / 1000);
  }

  /**
   * The min duration of the ad in microseconds
   *
   * @return Value in microseconds
   */
  public long getMinSuggestedDurationUs() {
    return minSuggestedDurationUs;
  }

  public String getNonLinearClickThrough() {
    return nonLinearClickThrough;
  }

  public URI getNonLinearClickThroughAsUri() {
    return nonLinearClickThroughAsUri;
  }

  private List<NonLinearClickTracking> getNonLinearClickTrackingList() {
    return nonLinearClickTrackingList;
  }

  public String getScalable() {
    return scalable;
  }

  public StaticResource getStaticResource() {
    return staticResource;
  }

  public String getWidth() {
    return width;
  }

  public int getWidthAsInt() {
    return widthAsInt;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    final String containerName = "NonLinear";
    processAttributes(containerName);
    // Built after processAttributes so it holds the values actually read; an absent width or
    // height is put in as null.
    HashMap<String, String> validatableAttributes = new HashMap<String, String>();
    validatableAttributes.put("width", width);
    validatableAttributes.put("height", height);
    checkRequiredAttributes(validatableAttributes);

    // Must run before the child loop, because each resource case below calls getElementUnion with
    // the same "resource" key.
    registerUnionElements("resource", "StaticResource",
        "IFrameResource", "HTMLResource");

    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "IFrameResource":
          // Each resource field is set only by its own case; whatever checks apply across the
          // three happen inside getElementUnion under the shared key.
          iFrameResource = getElementUnion("resource", elementName, IFrameResource.class);
          break;
        case "HTMLResource":
          htmlResource = getElementUnion("resource", elementName, HTMLResource.class);
          break;
        case "StaticResource":
          staticResource = getElementUnion("resource", elementName, StaticResource.class);
          break;
        case "NonLinearClickThrough":
          nonLinearClickThrough = getElement(elementName, nonLinearClickThrough);
          // As with the other click fields, the URI is rebuilt from the latest text each time this
          // element appears.
          nonLinearClickThroughAsUri = validateUri(containerName, nonLinearClickThrough);
          break;
        case "NonLinearClickTracking":
          // Each NonLinearClickTracking sibling is appended to the list instead of replacing an
          // earlier one.
          processInlineElementList(elementName, NonLinearClickTracking.class,
              nonLinearClickTrackingList);
          break;
        default:
          // Unknown children go to throwException here, not processUnexpectedElement.
          throwException("Unexpected element encountered: <" + elementName + ">");
          break;
      }
    }
    // The event that ended the loop is passed to finish with the container name.
    finish(level, containerName);
  }

}
