/*
 * Reads the key and value attributes of a parameter element, and reads no children or text. When
 * either attribute appears a second time, parse calls throwException instead of overwriting the
 * first value.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parameter extends XppBase
{
    private String key;
    private String value;


    public Parameter(XmlPullParser xpp)
    {
        super(xpp);
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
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

            // Test for unwanted attribute overwriting.

            if (attributeName.equals("key") && key != null ||
                    attributeName.equals("value") && value != null)
            {
                // && binds tighter than ||, so this fires for a repeated key or a repeated value.
                // On the first occurrence of each attribute, both fields are still null.
                throwException(String.format(
                    "Attribute overwrite exception.  Current: key=%s, value=%s; New: key=%s, value=%s",
                            key, value, attributeName, attributeValue));
            }

            // Matching is case-sensitive, so "Key" or "VALUE" falls through to
            // processUnexpectedAttribute.
            if (attributeName.equals("key"))
            {
                key = attributeValue;
            }
            else if (attributeName.equals("value"))
            {
                value = attributeValue;
            }
            else
            {
                processUnexpectedAttribute(attributeName);
            }
        }

        final String streamName = "parameter";

        finish(streamName);
    }
}
