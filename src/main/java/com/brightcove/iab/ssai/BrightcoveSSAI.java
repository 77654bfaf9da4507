/*
 * Parses the attributes of a Brightcove SSAI extension element into string fields, then turns the
 * two length attributes into microsecond values. Concrete subclasses supply only getExtensionName,
 * which parse passes to finish once the attributes are read. Because parse is final, every
 * subclass reads the attributes the same way. Until parse runs, the microsecond fields hold 0;
 * afterwards they hold Long.MAX_VALUE when the matching attribute is absent or unreadable.
 * getContentlengthAsPosition builds on contentLengthUs to give whole milliseconds.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BrightcoveSSAI extends XppBase
{
    private static final String TAG = "BrightcoveSSAI";

    public String  ttl;

    private String contentLength;
    private String contentUri;
    private String contextId;
    private String contentType;
    private String payloadLength;

    private long contentLengthUs;
    private long payloadLengthUs;


    public BrightcoveSSAI(XmlPullParser xpp)
    {
        super(xpp);

        // Adds the six lowercase attribute names that the switch in parse recognizes to the
        // inherited attributeNameList.
        attributeNameList.addAll(
                Arrays.asList(
                        "ttl",
                        "contenturi",
                        "contentlength",
                        "payloadlength",
                        "contextid",
                        "contenttype"
                )
        );
    }

    /**
     * Calculate length in microseconds of this Ad item from its length String.
     * Returns {@link Long#MAX_VALUE} when the length cannot be parsed.
     */
    private long calculateLengthUs(String lengthString)
    {
        // Long.MAX_VALUE remains the result for null, empty or unmatched input, and when a parse
        // step throws.
        long lengthUs = Long.MAX_VALUE;

        if (lengthString != null && lengthString.length() > 0)
        {
            try
            {
                long value;

                // Check for #.### first.

                Pattern p = Pattern.compile("(\\d+)\\.(\\d{3})");
                Matcher m = p.matcher(lengthString);

                // Exactly three fractional digits are read as milliseconds: "12.345" gives 12 *
                // 1000000 + 345 * 1000 = 12345000.
                if (m.matches())
                {
                    value = Long.parseLong(m.group(1)) * 1000000L;
                    value += Long.parseLong(m.group(2)) * 1000L;

                    lengthUs = value;
                }
                else if ((p = Pattern.compile("(\\d+)\\.(\\d{4})")) != null &&
                        (m = p.matcher(lengthString)) != null && m.matches())
                {
                    // Four fractional digits are read as tenths of a millisecond: "12.3456" gives
                    // 12000000 + 3456 * 100 = 12345600. The != null tests are always true and only
                    // let p and m be reassigned inside the else-if condition.
                    value = Long.parseLong(m.group(1)) * 1000000L;
                    value += Long.parseLong(m.group(2)) * 100L;

                    lengthUs = value;
                }
                else if ((p = Pattern.compile("(\\d+)")) != null &&
                        (m = p.matcher(lengthString)) != null && m.lookingAt())
                {
                    // lookingAt needs only a leading run of digits, so "30" and "30.5" both give
                    // 30000000. A fraction with other than three or four digits is dropped, and
                    // "abc" matches nothing.
                    value = Long.parseLong(m.group(1)) * 1000000L;
                    lengthUs = value;
                }
            }
            catch (Exception e)
            {
            }
        }

        // A digit run too long for a long makes parseLong throw NumberFormatException, which is
        // caught above, so such input also returns Long.MAX_VALUE.
        return lengthUs;
    }

    public String getContentLength()
    {
        return contentLength;
    }

    public long getContentLengthUs()
    {
        return contentLengthUs;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getContentUri()
    {
        return contentUri;
    }

    public int getContentlengthAsPosition()
    {
        // An unknown content length (Long.MAX_VALUE) is treated as no position.

        int value = -1;

        // Otherwise return the length as int millis.

        if (contentLengthUs != Long.MAX_VALUE)
        {
            // Converts microseconds to milliseconds, so 12345000 becomes 12345.
            value = (int) (contentLengthUs / 1000L);
        }

        return value;
    }

    /**
     * The lowercase-named accessors delegate to the camel-case getters and return the same fields.
     */
    @Deprecated
    public String getContenttype()
    {
        return getContentType();
    }

    @Deprecated
    public String getContenturi()
    {
        return getContentUri();
    }

    public String getContextId()
    {
        return contextId;
    }

    @Deprecated
    public String getContextid()
    {
        return getContextId();
    }

    public String getPayloadLength()
    {
        return payloadLength;
    }

    public long getPayloadLengthUs()
    {
        return payloadLengthUs;
    }

    @Deprecated
    public String getPayloadlength()
    {
        return getPayloadLength();
    }

    public String getTtl()
    {
        return ttl;
    }

    @Override
    public final void parse()
            throws XmlPullParserException
    {
        // parse reads only the current element's attributes, and no child elements or text, before
        // calling finish.
        final int attributeCount = xpp.getAttributeCount();

        for (int i = 0; i < attributeCount; i++)
        {
            final String attributeName = xpp.getAttributeName(i);
            final String attributeValue = xpp.getAttributeValue(i);

            // Matching is case-sensitive, so an attribute spelled "contentLength" goes to
            // processUnexpectedAttribute and contentLength stays null.
            switch (attributeName)
            {
                case "ttl":
                    ttl = attributeValue;
                    break;

                case "contenturi":
                    contentUri = attributeValue;
                    break;

                case "contentlength":
                    contentLength = attributeValue;
                    break;

                case "payloadlength":
                    payloadLength = attributeValue;
                    break;

                case "contextid":
                    contextId = attributeValue;
                    break;

                case "contenttype":
                    contentType = attributeValue;
                    break;

                default:
                    processUnexpectedAttribute(attributeName);
                    break;
            }
        }

        // The lengths are converted after the loop, so attribute order does not matter. A missing
        // attribute leaves the string null and the microsecond value Long.MAX_VALUE.
        contentLengthUs = calculateLengthUs(contentLength);
        payloadLengthUs = calculateLengthUs(payloadLength);

        // The name handed to finish comes from the subclass's getExtensionName.
        finish(getExtensionName());
    }

    /**
     * Returns the extension name, which is used when finishing parsing.
     */
    public abstract String getExtensionName();

}
