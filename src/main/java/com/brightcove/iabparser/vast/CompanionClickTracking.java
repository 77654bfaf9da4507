/*
 * A click URI read from the CompanionClickTracking element, with BaseClick's id attribute.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;CompanionClickTracking&gt; click URI.
 */
public class CompanionClickTracking extends BaseClick {

    public static final String TAG = "CompanionClickTracking";

    public CompanionClickTracking(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
