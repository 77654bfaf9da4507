package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A VAST ad.
 *
 * This element holds either an in-line ad or a wrapper ad.
 */
public class Ad extends XppBase {
    private InLine inLine;
    private String id;
    private String sequence;
    private int sequenceAsInt;
    private Wrapper wrapper;

    /**
     * Constructor.
     *
     * param xpp A parsed XmlPullParser to use.
     */
    public Ad(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Worked out from which child element was parsed; see getType().
     */
    public enum Type {
        UNSUPPORTED,
        IN_LINE,
        WRAPPER
    }

    /**
     * The in-line ad.
     *
     * This element is received when the ad server returns an ad.
     *
     * @return The in-line ad.
     */
    public InLine getInLine() {
        return inLine;
    }

    /**
     * Unique identifier of the ad.
     *
     * @return a unique identifier for this ad.
     */
    public String getId() {
        return id;
    }

    /**
     * The sequence vale.
     *
     * The optional sequence attribute represents the sequence in which each ad should
     * be played. When present, this sequence attribute is used by the video player to determine the order in which ads
     * should be played. A value of null indicates that this ad can be called at any time.
     *
     * @return a sequence index as a String.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * The sequence value.
     *
     * Convenience method to get the integer representation of its sequence.
     *
     * @return a sequence index as an int.
     *
     * see #getSequence
     */
    public int getSequenceAsInt() {
        return sequenceAsInt;
    }

    /**
     * The type of this ad.
     *
     * This indicates the type of ad that has been allocated.
     *
     * @return the type of this ad.
     */
    public Type getType() {
        // parse() sets at most one of inLine and wrapper, so at most one branch applies. When
        // neither is set, the result is UNSUPPORTED.
        Type theType = Type.UNSUPPORTED;

        if (inLine != null) {
            theType = Type.IN_LINE;
        } else if (wrapper != null) {
            theType = Type.WRAPPER;
        }

        return theType;
    }

    /**
     * The wrapper ad.
     *
     * @return a wrapper ad for this VAST response.
     */
    public Wrapper getWrapper() {
        return wrapper;
    }

    @Override
    public final void parse() throws XmlPullParserException {

        String attribName;
        String attribValue;

        // Attributes are read first, while the parser is still on the <Ad> start tag, because
        // XmlPullParser attribute accessors refer to the current START_TAG. Names other than id
        // and sequence are passed to processUnexpectedAttribute and are not stored.
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            attribName = xpp.getAttributeName(i);
            attribValue = xpp.getAttributeValue(i);

            if (attribName.equals("id")) {
                id = attribValue;
            } else if (attribName.equals("sequence")) {
                sequence = attribValue;
            } else {
                processUnexpectedAttribute(attribName);
            }
        }

        int event = getNextElementEvent();

        // The 'Ad' element is a wrapped XSD choice, so will hold one or the other, so 'xpp.next()' will be called only
        // once.
        if (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("InLine")) {
                inLine = getElement("InLine", InLine.class, inLine);
            } else if (elementName.equals("Wrapper")) {
                wrapper = getElement("Wrapper", Wrapper.class, wrapper);
            } else {
                // Only InLine or Wrapper is accepted as the child of Ad.
                throwException("Unexpected element: <" + elementName + ">");
            }
        }

        // An <Ad> with no child element leaves both fields null, so UNSUPPORTED reaches this
        // check.
        validateType("Ad", getType()); // This model doesn't expect 'Unsupported'.

        // Converted only after the attribute loop, so it sees the final sequence value. The
        // attribute is validated as optional, and the string form stays available through
        // getSequence().
        sequenceAsInt = validateInt("Ad", "sequence", sequence, false, -1);

        finish("Ad");
    }
}
