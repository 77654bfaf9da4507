/*
 * Reads a thumbnail element: type, width, height and bandwidth come from its attributes, and the
 * URL comes from its text. parse reads the attributes first, then moves to the text event and
 * takes the text as url before calling finish.
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThumbnailURL extends XppBase
{
    public static final String TAG = "thumbnailURL";

    private static final String TYPE = "type";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String BANDWIDTH = "bandwidth";

    private String type;
    private int width;
    private int height;
    private int bandwidth;
    private String url;

    public ThumbnailURL(XmlPullParser xpp)
    {
        super(xpp);

        // The names are lowercase to match the lowercased names that parse switches on.
        attributeNameList.addAll(Arrays.asList(TYPE, WIDTH, HEIGHT, BANDWIDTH));
    }

    /**
     * Returns -1 when the string is null or not a decimal int: "640" gives 640, while "abc" or
     * null gives -1.
     */
    private int getIntegerValue(String string)
    {
        int value = -1;
        try
        {
            value = Integer.parseInt(string);
        }
        catch (NumberFormatException | NullPointerException e)
        {
        }
        return value;
    }

    public int getBandwidth()
    {
        return bandwidth;
    }

    public int getHeight()
    {
        return height;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    public int getWidth()
    {
        return width;
    }

    @Override
    public final void parse()
            throws XmlPullParserException
    {
        final int attributeCount = xpp.getAttributeCount();

        for (int i = 0; i < attributeCount; i++)
        {
            // Lowercasing makes the match case-insensitive, so "Width" and "WIDTH" both set width.
            // Unexpected names are reported in lowercased form.
            final String attributeName  = xpp.getAttributeName(i).toLowerCase();
            final String attributeValue = xpp.getAttributeValue(i);

            switch (attributeName)
            {
                case BANDWIDTH:
                    // An absent numeric attribute leaves its field at the int default of 0, while
                    // a present but unparseable one sets it to -1.
                    bandwidth = getIntegerValue(attributeValue);
                    break;
                case HEIGHT:
                    height = getIntegerValue(attributeValue);
                    break;
                case TYPE:
                    type = attributeValue;
                    break;
                case WIDTH:
                    width = getIntegerValue(attributeValue);
                    break;
                default:
                    processUnexpectedAttribute(attributeName);
                    break;
            }
        }

        int evt = getNextTextEvent();

        // getXppText is called only after getNextTextEvent has moved the parser, and that event is
        // the one passed to finish.
        url = getXppText();

        final String streamName = TAG;

        finish(evt, streamName);
    }
}
