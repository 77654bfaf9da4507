package com.brightcove.iabparser.ssai;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SSAI extension in its &lt;Brightcove&gt; form.
 */
public class DynamicDeliverySSAI extends BrightcoveSSAI {

    public DynamicDeliverySSAI(final XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getExtensionName() {
        return "Brightcove";
    }
}
