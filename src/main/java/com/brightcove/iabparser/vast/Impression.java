/*
 * Reads an Impression element: an optional id attribute, then its text as a URI through
 * BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An impression tracking URI with an optional id attribute.
 */
public class Impression extends BaseResource {

    public static final String TAG = "Impression";

    private String id;

    public Impression(XmlPullParser xpp) {
        super(xpp);
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    /**
     * Reads the id before calling super.parse, while the parser is still on the start tag.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (xpp.getAttributeName(i).equals("id")) {
                id = xpp.getAttributeValue(i);
            } else {
                // Other attributes go to processUnexpectedAttribute and are not stored.
                processUnexpectedAttribute(xpp.getAttributeName(i));
            }
        }
        super.parse();
    }
}
