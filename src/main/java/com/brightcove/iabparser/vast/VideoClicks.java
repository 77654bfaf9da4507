/*
 * Parses a VideoClicks element. It keeps the ClickThrough child and adds each ClickTracking and
 * CustomClick child to its own list. Unknown children go to processUnexpectedElement, and the
 * event that ends the loop goes to finish.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the {@code VideoClicks} element of the VAST XML document.
 */
public class VideoClicks extends XppBase {

  private ClickThrough clickThrough;
  /**
   * Both lists are created in the constructor and only appended to by processInlineElementList, so
   * their getters never return null.
   */
  private final List<ClickTracking> clickTrackingList;
  private final List<CustomClick> customClick;

  public VideoClicks(final XmlPullParser xpp) {
    super(xpp);

    clickTrackingList = new ArrayList<ClickTracking>();
    customClick = new ArrayList<CustomClick>();
  }

  public ClickThrough getClickThrough() {
    return clickThrough;
  }

  public List<ClickTracking> getClickTrackingList() {
    return clickTrackingList;
  }

  public List<CustomClick> getCustomClick() {
    return customClick;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    int level;
    for (level = getNextElementEvent(); level == XmlPullParser.START_TAG; level = getNextElementEvent()) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "ClickThrough":
          // The current value is passed to getElement, which decides what a repeated ClickThrough
          // yields.
          clickThrough = getElement(elementName, ClickThrough.class, clickThrough);
          break;
        case "ClickTracking":
          processInlineElementList(elementName, ClickTracking.class, clickTrackingList);
          break;
        case "CustomClick":
          processInlineElementList(elementName, CustomClick.class, customClick);
          break;
        default:
          processUnexpectedElement(elementName);
          break;
      }
    }
    finish(level, "VideoClicks");
  }

}
