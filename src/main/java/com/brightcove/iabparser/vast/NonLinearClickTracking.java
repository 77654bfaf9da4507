/*
 * Gives the inherited click parsing the element name NonLinearClickTracking, through the TAG
 * constant that getElementName returns.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;NonLinearClickTracking&gt; click URI.
 */
public class NonLinearClickTracking extends BaseClick {

    public static final String TAG = "NonLinearClickTracking";

    public NonLinearClickTracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
