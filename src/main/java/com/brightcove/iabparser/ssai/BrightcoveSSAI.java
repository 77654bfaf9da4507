package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the attributes of a <code>Brightcove SSAI</code> extension element.
 */
public abstract class BrightcoveSSAI extends XppBase {

    // private
    private static final String TAG = "BrightcoveSSAI";
    // values
    /**
     * The ttl attribute value.
     */
    protected       String   ttl;
    private         String   contentlength;
    private         String   contenturi;
    private         long     contentlengthUs;
    private         String   payloadlength;
    private         long     payloadlengthUs;
    private         String   contextid;
    private         String   contenttype;

    /**
     * Constructs a {@link XmlPullParser} instance of {@link BrightcoveSSAI}.
     *
     * @param xpp A XML pull parser instance.
     */
    public BrightcoveSSAI(final XmlPullParser xpp) {
        super(xpp);

        // Registers the six attribute names this element accepts in the base class list. parse
        // handles the same six names.
        attributeNameList.addAll(Arrays.asList("ttl", "contenturi", "contentlength", "payloadlength", "contextid", "contenttype"));
    }

    /**
     * Converts a seconds string to microseconds. A four-digit fraction counts in units of 100 µs
     * and a three-digit fraction in milliseconds, so "12.3456" gives 12,345,600 and "12.345" gives
     * 12,345,000. Other fraction widths fall to the leading-digits rule, so "1.5" gives 1,000,000.
     * Null, empty, no leading digit, or digits too long for a long all yield Long.MAX_VALUE.
     */
    private long calculateLengthUs(String str) {
        long retVal = Long.MAX_VALUE;

        if (str != null && str.length() > 0) {
            try {
                // matches() must cover the whole string, so this branch needs exactly four
                // fraction digits.
                Matcher matcher = Pattern.compile("(\\d+)\\.(\\d{4})").matcher(str);
                if (matcher.matches()) {
                    long seconds = Long.parseLong(matcher.group(1));
                    long fract = Long.parseLong(matcher.group(2));
                    retVal = (seconds * 1000000) + (fract * 100);
                } else {
                    matcher = Pattern.compile("(\\d+)\\.(\\d{3})").matcher(str);
                    if (matcher.matches()) {
                        long seconds = Long.parseLong(matcher.group(1));
                        long fract = Long.parseLong(matcher.group(2));
                        retVal = (seconds * 1000000) + (fract * 1000);
                    } else {
                        matcher = Pattern.compile("(\\d+)").matcher(str);
                        // lookingAt() anchors only at the start, so any trailing text after the
                        // digits is ignored.
                        if (matcher.lookingAt()) {
                            long seconds = Long.parseLong(matcher.group(1));
                            retVal = (seconds * 1000000);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        return retVal;
    }

    /**
     * Gets the content length at its {@link String} format.
     *
     * @return The content length.
     */
    public String getContentLength() {
        return contentlength;
    }

    /**
     * Gets the precise content length in <b>microseconds</b>.
     *
     * @return The content length in microseconds.
     */
    public long getContentLengthUs() {
        return contentlengthUs;
    }

    public String getContentType() {
        return contenttype;
    }

    /**
     * Gets the URI of the content asset.
     *
     * @return The content uri.
     */
    public String getContentUri() {
        return contenturi;
    }

    /**
     * Converts the content length to position of time.
     *
     * @return Position of time.
     */
    public int getContentlengthAsPosition() {
        return contentlengthUs == Long.MAX_VALUE ? -1 : (int) (contentlengthUs / 1000);
    }

    /**
     * @return {@link #getContentType()}
     * @deprecated Use {@link #getContentType()}
     */
    @Deprecated
    public String getContenttype() {
        return getContentType();
    }

    /**
     * @return {@link #getContentUri()}
     * @deprecated Use {@link #getContentUri()}
     */
    @Deprecated
    public String getContenturi() {
        return getContentUri();
    }

    /**
     * Gets the context ID.
     *
     * @return contextId
     */
    public String getContextId() {
        return contextid;
    }

    /**
     * @return {@link #getContextId()}
     * @deprecated Use {@link #getContextId()} instead.
     */
    @Deprecated
    public String getContextid() {
        return getContextId();
    }

    public String getPayloadLength() {
        return payloadlength;
    }

    public long getPayloadLengthUs() {
        return payloadlengthUs;
    }

    @Deprecated
    public String getPayloadlength() {
        return getPayloadLength();
    }

    public String getTtl() {
        return ttl;
    }

    @Override
    public final void parse() throws XmlPullParserException {

        // This reads attributes only and does not advance the parser past the element.
        for (int i = 0; i < xpp.getAttributeCount(); i++) {

            String name = xpp.getAttributeName(i);
            String val = xpp.getAttributeValue(i);

            switch (name) {
                case "ttl":
                    ttl = val;
                    break;
                case "contentlength":
                    contentlength = val;
                    break;
                case "contenturi":
                    contenturi = val;
                    break;
                case "contextid":
                    contextid = val;
                    break;
                case "contenttype":
                    contenttype = val;
                    break;
                case "payloadlength":
                    payloadlength = val;
                    break;
                default:
                    processUnexpectedAttribute(name);
                    break;
            }

        }

        // Lengths are derived after the loop, so attribute order does not matter. An absent
        // attribute gives Long.MAX_VALUE, not 0.
        contentlengthUs = calculateLengthUs(contentlength);
        payloadlengthUs = calculateLengthUs(payloadlength);

        finish(getExtensionName());
    }

    /**
     * This name is passed to finish once the attributes are read.
     */
    public abstract String getExtensionName();
}
