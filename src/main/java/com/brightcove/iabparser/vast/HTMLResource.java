/*
 * Reads the text of an HTMLResource element and checks it as a URI through BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The URI of an HTML creative.
 */
public class HTMLResource extends BaseResource {

    public static final String TAG = "HTMLResource";

    public HTMLResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
