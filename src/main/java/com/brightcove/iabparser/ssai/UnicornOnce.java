package com.brightcove.iabparser.ssai;

import org.xmlpull.v1.XmlPullParser;

/**
 * The SSAI extension in its &lt;unicornOnce&gt; form.
 */
public class UnicornOnce extends BrightcoveSSAI {

    public UnicornOnce(final XmlPullParser xpp) {
        super(xpp);
    }

    @Override
    public String getExtensionName() {
        return "unicornOnce";
    }
}
