/*
 * A click URI read from the CustomClick element, with BaseClick's id attribute.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;

/**
 * The &lt;CustomClick&gt; click URI.
 */
public class CustomClick extends BaseClick {

    public static final String TAG = "CustomClick";

    public CustomClick(XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getElementName() {
        return TAG;
    }
}
