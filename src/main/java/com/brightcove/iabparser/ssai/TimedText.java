/*
 * Reads a timed-text item: languageCode and type come from its attributes and url from its text.
 * It then finishes under the name "item".
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TimedText extends XppBase
{
    private String languageCode;
    private String type;
    private String url;


    public TimedText(XmlPullParser xpp)
    {
        super(xpp);

        attributeNameList.addAll(Arrays.asList("languageCode", "type"));
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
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

            // Attribute names match case-sensitively, and any other name goes to
            // processUnexpectedAttribute. A repeated attribute overwrites the earlier value.
            if (attributeName.equals("languageCode"))
            {
                languageCode = attributeValue;
            }
            else if (attributeName.equals("type"))
            {
                type = attributeValue;
            }
            else
            {
                processUnexpectedAttribute(attributeName);
            }
        }

        int evt = getNextTextEvent();

        // The text is taken only after getNextTextEvent, and the event it returned is the one
        // passed to finish.
        url = getXppText();

        final String streamName = "item";

        finish(evt, streamName);
    }
}
