/*
 * Reads a VAST <NonLinearAds> element from a pull parser into two lists. Each <NonLinear> child is
 * added to the creative list. Each <Tracking> inside a <TrackingEvents> wrapper is added to the
 * tracking list. Any other child name goes to the base class's unexpected-element handler. The
 * loop stops at the first event that is not a start tag, and that event is passed to finish with
 * the element name.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The non-linear creatives of an ad and their tracking events.
 */
public class NonLinearAds extends XppBase {

    private final List<NonLinear> nonLinearList = new ArrayList<>();
    private final List<Tracking> trackingEvents = new ArrayList<>();

    public NonLinearAds(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Returns the list that parse fills, not a copy, so a change made by a caller shows in this
     * object.
     */
    public List<NonLinear> getNonLinearList() {
        return nonLinearList;
    }

    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        while (event == XmlPullParser.START_TAG) {
            final String elementName = xpp.getName();
            switch (elementName) {
                case "NonLinear":
                    processInlineElementList(elementName, NonLinear.class, nonLinearList);
                    break;
                case "TrackingEvents":
                    processWrappedElementList(elementName, "Tracking", Tracking.class, trackingEvents);
                    break;
                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            event = getNextElementEvent();
        }
        finish(event, "NonLinearAds");
    }
}
