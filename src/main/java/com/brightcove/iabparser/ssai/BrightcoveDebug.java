/*
 * Reads the sessionID attribute of a BrightcoveDebug element, moves to its text event and finishes
 * under TAG. Other attributes are skipped silently rather than passed to
 * processUnexpectedAttribute.
 */
package com.brightcove.iabparser.ssai;

import android.text.TextUtils;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BrightcoveDebug extends XppBase
{
    public static final String TAG = "BrightcoveDebug";

    private static final String SESSION_ID = "sessionID";

    private String sessionId;

    public BrightcoveDebug(final XmlPullParser xpp)
    {
        super(xpp);

        attributeNameList.add(SESSION_ID);
    }

    public String getSessionId()
    {
        return sessionId;
    }

    @Override
    public final void parse()
            throws XmlPullParserException
    {
        final int attributeCount = xpp.getAttributeCount();

        for (int i = 0; i < attributeCount; i++)
        {
            final String attributeName  = xpp.getAttributeName(i);
            final String attributeValue = xpp.getAttributeValue(i);

            // TextUtils.isEmpty rules out a null or empty name before equals is called. The match
            // on sessionID is case-sensitive.
            if (!TextUtils.isEmpty(attributeName))
            {
                if (attributeName.equals(SESSION_ID))
                {
                    sessionId = attributeValue;
                }
            }
        }

        // The text event is fetched only so its event code can go to finish; the text itself is
        // not stored.
        final int evt = getNextTextEvent();

        finish(evt, TAG);
    }
}
