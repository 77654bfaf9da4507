/*
 * Parses an InLine ad by walking its child elements in whatever order they come. Title,
 * description and advertiser are kept as text, and AdVerifications as a parsed object. AdSystem,
 * Creatives, Error, Extensions and Impression go to the inherited parse with "InLine" as the
 * parent name. Unknown children go to processUnexpectedElement, and the loop ends at the first
 * event that is not a start tag.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ad whose creatives are given in full: title, description, verifications, and the elements
 * common to all ads (see {@link BaseAd}).
 */
public class InLine extends BaseAd {

    /**
     * Each field stays null when its child element is absent.
     */
    private String adTitle;
    private String description;
    private String advertiser;
    private AdVerifications adVerifications;

    public InLine(XmlPullParser xpp) {
        super(xpp);
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        // Each pass of the loop handles one child start tag.
        int event = getNextElementEvent();
        while (event == XmlPullParser.START_TAG) {
            final String elementName = xpp.getName();
            switch (elementName) {
                case "AdTitle":
                    adTitle = getElement(elementName, adTitle);
                    break;
                case "Description":
                    description = getElement(elementName, description);
                    break;
                case "Advertiser":
                    advertiser = getElement(elementName, advertiser);
                    break;
                case "AdVerifications":
                    adVerifications = getElement(elementName, AdVerifications.class, adVerifications);
                    break;
                case "AdSystem":
                case "Creatives":
                case "Error":
                case "Extensions":
                case "Impression":
                    // These children are not stored in this class; the parse overload from BaseAd
                    // takes them, given InLine as the parent name.
                    parse("InLine");
                    break;
                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            event = getNextElementEvent();
        }
        // The event that ended the loop is passed to finish with the element name.
        finish(event, "InLine");
    }
}
