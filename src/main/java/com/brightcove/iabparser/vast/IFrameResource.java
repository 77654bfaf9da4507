/*
 * Reads the text of an IFrameResource element and checks it as a URI through BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The URI of an IFrame creative.
 */
public class IFrameResource extends BaseResource {

    public static final String TAG = "IFrameResource";

    public IFrameResource(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
