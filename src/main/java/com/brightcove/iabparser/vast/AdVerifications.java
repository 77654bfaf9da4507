/*
 * Reads an AdVerifications element from the shared pull parser: each child Verification is parsed
 * and appended to one list, which the getter returns as the same instance, and finish is given the
 * event that ended the loop.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdVerifications extends XppBase {
    public static final String TAG = "AdVerifications";

    private final List<Verification> verifications = new ArrayList<>();

    public AdVerifications(XmlPullParser xpp) {
        super(xpp);
    }

    public List<Verification> getVerifications() {
        return verifications;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        // Stops at the first event that is not a start tag; other child names go to
        // processUnexpectedElement rather than throwing here.
        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            if ("Verification".equals(elementName)) {
                processInlineElementList(elementName, Verification.class, verifications);
            } else {
                processUnexpectedElement(elementName);
            }

            event = getNextElementEvent();
        }

        verifications.size();
        finish(event, TAG);
    }
}
