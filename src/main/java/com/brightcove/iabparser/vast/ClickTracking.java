/*
 * A click URI read from the ClickTracking element, with BaseClick's id attribute.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;ClickTracking&gt; click URI.
 */
public class ClickTracking extends BaseClick {

    public static final String TAG = "ClickTracking";

    public ClickTracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
