/*
 * Parses a CompanionAds element. The required attribute is kept as raw text, and every Companion
 * child is handed to processInlineElementList, which fills the list. Any other child goes to
 * processUnexpectedElement.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The companion creatives of an ad, with the "required" rule for showing them.
 */
public class CompanionAds extends XppBase {

    /**
     * Final and filled in place; getCompanionList returns this same list, empty when there are no
     * Companion children.
     */
    private final List<Companion> companionList = new ArrayList<>();
    /**
     * Stays null when the attribute is absent.
     */
    private String required;

    public CompanionAds(XmlPullParser xpp) {
        super(xpp);
    }

    public List<Companion> getCompanionList() {
        return companionList;
    }

    public String getRequired() {
        return required;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (xpp.getAttributeName(i).equals("required")) {
                required = xpp.getAttributeValue(i);
            } else {
                processUnexpectedAttribute(xpp.getAttributeName(i));
            }
        }
        int event = getNextElementEvent();
        // Each pass handles one child start tag. The first other event ends the loop and goes to
        // finish with the element name.
        while (event == XmlPullParser.START_TAG) {
            final String elementName = xpp.getName();
            if (elementName.equals("Companion")) {
                // Runs once for each Companion occurrence, so repeated Companion elements are all
                // passed on with the same list.
                processInlineElementList(elementName, Companion.class, companionList);
            } else {
                processUnexpectedElement(elementName);
            }
            event = getNextElementEvent();
        }
        finish(event, "CompanionAds");
    }
}
