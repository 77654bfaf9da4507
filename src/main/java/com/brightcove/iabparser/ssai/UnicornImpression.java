/*
 * Reads the url and time attributes of an Impression element. It keeps each raw string and also a
 * checked form: url through validateUri and time through validateInt.
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores values of <code>&lt;Impression&gt;</code> element of the <code>Brightcove SSAI</code> extension.
 */
@SuppressWarnings("WeakerAccess")
public class UnicornImpression extends XppBase {

    private String time;
    private int timeAsInt;
    private String url;
    private URI urlAsUri;

    public UnicornImpression(XmlPullParser pullParser) {
        super(pullParser);
    }

    public String getTime() {
        return time;
    }

    public int getTimeAsInt() {
        return timeAsInt;
    }

    public String getUrl() {
        return url;
    }

    public URI getUrlAsUri() {
        return urlAsUri;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        String errorContext = "UnicornImpression";

        // Attributes are read only when there are exactly two, in the order url then time. Any
        // other count or order leaves url, urlAsUri and time null and timeAsInt 0, and finish
        // still runs.
        if (xpp.getAttributeCount() == 2 && xpp.getAttributeName(0).equals("url") && xpp.getAttributeName(1).equals("time")) {

            url = xpp.getAttributeValue(0);
            // Empty strings skip validation, which gives a null urlAsUri or a timeAsInt of -1.
            urlAsUri = url != null && !url.isEmpty() ? validateUri(errorContext, url) : null;
            time = xpp.getAttributeValue(1);
            timeAsInt = time != null && !time.isEmpty() ? validateInt(errorContext, "time", time, true) : -1;
        }

        finish("Impression");
    }
}
