/*
 * Reads an AdParameters element, keeping its xmlEncoded attribute as a flag and its content as
 * text.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Data handed to a creative, as text.
 */
public class AdParameters extends XppBase {

    private String text;
    private boolean xmlEncoded;

    public AdParameters(XmlPullParser xpp) {
        super(xpp);
    }

    public String getText() {
        return text;
    }

    public boolean isXmlEncoded() {
        return xmlEncoded;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (xpp.getAttributeName(i).equals("xmlEncoded")) {
                // parseBoolean is true only for "true" in any letter case, so any other value
                // leaves the flag false.
                xmlEncoded = Boolean.parseBoolean(xpp.getAttributeValue(i));
            } else {
                processUnexpectedAttribute(xpp.getAttributeName(i));
            }
        }
        // Attributes are read first, while the parser is still on the start tag. Reading the text
        // moves it on.
        text = getElement("AdParameters", text);
    }
}
