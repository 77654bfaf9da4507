package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vast.VAST;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VASTAdData extends XppBase {

  private VAST vast;

  /**
   * Default constructor with the XmlPullParser on whose top this instance must reside.
   *
   * @param xpp the XmlPullParser on whose top this instance must reside.
   */
  public VASTAdData(final XmlPullParser xpp) {
    super(xpp);
  }

  public VAST getVAST() {
    return vast;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    // At most one child is read. A child other than VAST throws, and when there is no child
    // element vast stays null.
    int eventType = getNextElementEvent();
    if (eventType == XmlPullParser.START_TAG) {
      final String elementName = xpp.getName();
      switch (elementName) {
        case "VAST": {
          vast = getElement(elementName, VAST.class, vast);
          break;
        }
        default:
          throwException("Unexpected element: <" + elementName + ">", null);
      }
    }
    // The event after the single child, or the end tag when there is none, is handed to finish
    // under this element's name.
    if (eventType == XmlPullParser.START_TAG) {
      eventType = getNextElementEvent();
    }
    finish(eventType, "VASTAdData");
  }
}
