/*
 * Reads a VMAP <TrackingEvents> element into a list of VAST Tracking objects. Each <Tracking>
 * child is handed, with the list, to processInlineElementList. Any other child name goes to
 * processUnexpectedElement. The loop stops at the first event that is not a start tag, and finish
 * receives that event.
 */
package com.brightcove.iabparser.vmap;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.vast.Tracking;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A list of &lt;Tracking&gt; URIs, one per event (e.g. "breakStart", "breakEnd", "error").
 */
public class TrackingEvents extends XppBase {

  private final List<Tracking> trackingList = new ArrayList<>();

  public TrackingEvents(final XmlPullParser xpp) {
    super(xpp);
  }

  /**
   * Returns the list that parse fills, not a copy.
   */
  public List<Tracking> getTrackingList() {
    return trackingList;
  }

  @Override
  public final void parse() throws XmlPullParserException {
    int eventType = getNextElementEvent();
    while (eventType == XmlPullParser.START_TAG) {
      final String elementName = xpp.getName();
      if (elementName.equals("Tracking")) {
        processInlineElementList(elementName, Tracking.class, trackingList);
      } else {
        processUnexpectedElement(elementName);
      }
      eventType = getNextElementEvent();
    }
    finish(eventType, "TrackingEvents");
  }
}
