/*
 * Collects the Impression children of a contentImpressions element into a list of
 * UnicornImpression objects. Any other child goes to processUnexpectedElement.
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentImpressions extends XppBase
{
    private List<UnicornImpression> impressionList = new ArrayList<>();

    public ContentImpressions(XmlPullParser xpp)
    {
        super(xpp);
    }

    public List<UnicornImpression> getImpressionList()
    {
        return impressionList;
    }

    @Override
    public final void parse()
            throws XmlPullParserException
    {
        int evt = getNextElementEvent();

        while (evt == XmlPullParser.START_TAG)
        {
            final String elementName = xpp.getName();

            if (elementName.equals("Impression"))
            {
                // Every Impression child is handed the target class and the same impressionList,
                // so repeated Impression elements all feed one list.
                processInlineElementList(elementName, UnicornImpression.class, impressionList);
            }
            else
            {
                processUnexpectedElement(elementName);
            }

            evt = getNextElementEvent();
        }

        final String streamName = "contentImpressions";

        // evt is the non-start-tag event that ended the loop.
        finish(evt, streamName);
    }
}
