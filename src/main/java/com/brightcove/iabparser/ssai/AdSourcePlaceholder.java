/*
 * Reads the child elements of an AdSourcePlaceholder element from the shared pull parser. parse
 * walks sibling start tags, stores adSource and durationMs from matching children, and sends any
 * other name to processUnexpectedElement. The first event that is not a start tag is handed to
 * finish. Both fields stay null when their element is absent, because no default is applied.
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("WeakerAccess")
public class AdSourcePlaceholder extends XppBase {
    public static final  String TAG                  = "AdSourcePlaceholder";
    // values
    static final String VALUE_DURATION_MS = "durationMs";
    static final String VALUE_AD_SOURCE = "adSource";

    // local
    private Long durationMs;
    private String adSource;

    public AdSourcePlaceholder(final XmlPullParser xpp) {
        super(xpp);
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * Returns null when no durationMs child was parsed.
     */
    public Long getDurationMs() {
        return durationMs;
    }

    @Override
    public void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        // The loop ends at the first event that is not a start tag, and that event is passed to
        // finish.
        while (event == XmlPullParser.START_TAG) {
            switch (xpp.getName()) {
                case VALUE_AD_SOURCE:
                    adSource = getElement(VALUE_AD_SOURCE, adSource);
                    break;
                case VALUE_DURATION_MS:
                    durationMs = getElement(VALUE_DURATION_MS, durationMs);
                    break;
                default:
                    processUnexpectedElement(xpp.getName());
            }
            event = getNextElementEvent();
        }
        finish(event, "AdSourcePlaceholder");
    }

    @Override
    public String toString() {
        return "AdSourcePlaceholder{" + "durationMs=" + durationMs + ", adSource='" + adSource + '\'' + '}';
    }
}
