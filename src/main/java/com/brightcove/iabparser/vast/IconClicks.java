/*
 * Parses the children of an IconClicks element, keeping every accepted IconClickTracking URL both
 * as text and as a URI, and the IconClickThrough URL in both forms. parse() reads child start tags
 * until getNextElementEvent returns another event type, then passes that event to finish.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object that represents the {@code IconClicks} section of a VAST document.
 */
public class IconClicks extends XppBase {

  private static final String ELEMENT_NAME = "IconClicks";
  private static final String ELEMENT_ICON_CLICK_TRACKING = "IconClickTracking";
  private static final String ELEMENT_ICON_CLICK_THROUGH = "IconClickThrough";

  /**
   * Filled in step with iconClickTrackingAsUriList, and only when both forms exist, so index i of
   * each list describes the same element.
   */
  private final List<String> iconClickTrackingList;
  private final List<URI> iconClickTrackingAsUriList;

  private String iconClickThrough;
  private URI iconClickThroughAsUri;

  public IconClicks(XmlPullParser xpp) {
    super(xpp);

    iconClickTrackingList = new ArrayList<String>();
    iconClickTrackingAsUriList = new ArrayList<URI>();
  }

  public String getIconClickThrough() {
    return iconClickThrough;
  }

  public URI getIconClickThroughAsUri() {
    return iconClickThroughAsUri;
  }

  public List<URI> getIconClickTrackingAsUriList() {
    return iconClickTrackingAsUriList;
  }

  public List<String> getIconClickTrackingList() {
    return iconClickTrackingList;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case ELEMENT_ICON_CLICK_TRACKING:
          String url = getElement(elementName, (String) null);
          URI uri = validateUri(ELEMENT_NAME, url);
          // An entry whose text is null or that validateUri turns into a null URI is left out of
          // both lists, which keeps them aligned.
          if (null != url && null != uri) {
            iconClickTrackingList.add(url);
            iconClickTrackingAsUriList.add(uri);
          }
          break;
        case ELEMENT_ICON_CLICK_THROUGH:
          iconClickThrough = getElement(elementName, iconClickThrough);
          // The URI is recomputed from the text on each IconClickThrough, so both fields reflect
          // the last one read; unlike tracking entries, this one is stored even when the URI comes
          // back null.
          iconClickThroughAsUri = validateUri(ELEMENT_NAME, iconClickThrough);
          break;
        default:
          // Any child other than the two known ones goes to throwException instead of
          // processUnexpectedElement.
          throwException("Unexpected element encountered: <" + elementName + ">");
          break;
      }
    }
    finish(level, ELEMENT_NAME);
  }

}
