/*
 * Reads a click element's optional id attribute, then its URI text through BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A click URI element with an optional id attribute.
 */
public abstract class BaseClick extends BaseResource {

    private String id;

    public BaseClick(XmlPullParser xpp) {
        super(xpp);
    }

    public String getId() {
        return id;
    }

    /**
     * Final, so a subclass only picks its element name through getElementName.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            if (xpp.getAttributeName(i).equals("id")) {
                id = xpp.getAttributeValue(i);
            } else {
                processUnexpectedAttribute(xpp.getAttributeName(i));
            }
        }
        // Runs after the attribute loop because reading the text moves the parser past the start
        // tag.
        super.parse();
    }
}
