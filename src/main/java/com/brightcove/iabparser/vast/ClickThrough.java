/*
 * A click URI read from the ClickThrough element, with BaseClick's id attribute.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;ClickThrough&gt; click URI.
 */
public class ClickThrough extends BaseClick {

    public static final String TAG = "ClickThrough";

    public ClickThrough(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
