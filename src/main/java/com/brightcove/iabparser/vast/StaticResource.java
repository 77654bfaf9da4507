/*
 * Reads a <StaticResource> element. parse takes the creativeType attribute from the start tag and
 * reports every other attribute name as unexpected. It then hands on to the resource parsing of
 * BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The URI of a static creative (an image or script) with its MIME type.
 */
public class StaticResource extends BaseResource {

    public static final String TAG = "StaticResource";

    private String creativeType;

    public StaticResource(XmlPullParser xpp) {
        super(xpp);
    }

    public String getCreativeType() {
        return creativeType;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        // XmlPullParser exposes attributes only while it is on a start tag, so they are read
        // before super.parse. creativeType stays null when the attribute is absent.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (xpp.getAttributeName(i).equals("creativeType")) {
                creativeType = xpp.getAttributeValue(i);
            } else {
                processUnexpectedAttribute(xpp.getAttributeName(i));
            }
        }
        super.parse();
    }
}
