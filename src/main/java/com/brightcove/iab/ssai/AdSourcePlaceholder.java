/*
 * Reads the child elements of an AdSourcePlaceholder element into an ad source string and a
 * duration in milliseconds. Both stay null when their child is absent, and both are filled only
 * once parse has run.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdSourcePlaceholder extends XppBase
{
    public static final String TAG = "AdSourcePlaceholder";
    public static final String VALUE_AD_SOURCE = "adSource";
    public static final String VALUE_DURATION_MS = "durationMs";

    private String adSource;
    private Long durationMs;


    public AdSourcePlaceholder(XmlPullParser xpp)
    {
        super(xpp);
    }

    public String getAdSource()
    {
        return adSource;
    }

    public Long getDurationMs()
    {
        return durationMs;
    }

    @Override
    public void parse()
            throws XmlPullParserException
    {
        int evt = getNextElementEvent();
        // Loops while the next event is a start tag. An adSource or durationMs child is assigned
        // from getElement, where the current value's static type fixes the type returned (String
        // or Long); any other name goes to processUnexpectedElement.
        while (evt == XmlPullParser.START_TAG)
        {
            final String elementName = xpp.getName();

            switch (elementName)
            {
                case VALUE_AD_SOURCE:
                    adSource = getElement(VALUE_AD_SOURCE, adSource);
                    break;

                case VALUE_DURATION_MS:
                    durationMs = getElement(VALUE_DURATION_MS, durationMs);
                    break;

                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            evt = getNextElementEvent();
        }

        final String streamName = "AdSourcePlaceholder";

        // evt is the event that ended the child loop, and it is passed on with the element name.
        finish(evt, streamName);
    }

    @Override
    public String toString()
    {
        // Null fields print as "null" here, because string concatenation does not skip them.
        return "AdSourcePlaceholder{" +
                "durationMs=" + durationMs +
                ", adSource='" + adSource + '\'' +
                '}';
    }
}
