package com.brightcove.iabparser.common;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.ssai.AdSourcePlaceholder;
import com.brightcove.iabparser.vast.AdVerifications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A wrapper object for {@code Extension} component of VAST elements.
 */
public class Extension extends XppBase {
    /**
     * The tag used for logging.
     */
    protected static final String TAG = "Extension";

    /**
     * All fields stay null until parse() runs; type is then always set by parseAttributes.
     */
    private AdSourcePlaceholder adSourcePlaceholder;
    private AdVerifications adVerifications;
    private Extension extension;
    private String text;
    private String type;

    /**
     * Creates a new instance of {@code Extension}.
     *
     * @param xpp The {@code XmlPullParser} instance to use.
     */
    public Extension(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Returns the {@code AdSourcePlaceholder} for this instance.
     *
     * @return The {@code AdSourcePlaceholder}.
     */
    public AdSourcePlaceholder getAdSourcePlaceholder() {
        return adSourcePlaceholder;
    }

    /**
     * Returns the {@code AdVerifications} for this instance.
     *
     * @return The {@code AdVerifications}.
     */
    public AdVerifications getAdVerifications() {
        return adVerifications;
    }

    /**
     * Gets the XML inside the payload section of an extension.
     *
     * @return The XML extension.
     */
    public Object getExtension() {
        return extension;
    }

    /**
     * @return The text of the element.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the {@code Type} for this instance.
     *
     * @return The {@code Type}.
     */
    public Type getTypeAsEnum() {
        // Before parse() type is null, which getTypeOf rejects, so the result is UNSUPPORTED.
        Type type;
        try {
            type = Type.getTypeOf(this.type);
        } catch (final Exception e) {
            type = Type.UNSUPPORTED;
        }
        return type;
    }

    /**
     * Parses this element.
     *
     * @throws XmlPullParserException Something went wrong parsing the element and strict checking is enabled.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        try {
            // Attributes can only be read while the parser is still on the start tag, before it
            // advances.
            parseAttributes();
            // nextToken reports CDATA separately, so it can be collected. Comments and other
            // tokens fall to the default branch.
            int ev = xpp.nextToken();
            // Leaves text empty rather than null if parsing stops early in non-strict mode.
            text = "";
            StringBuilder sb = new StringBuilder();
            // Only an Extension end tag stops the loop. A nested Extension is read by getElement,
            // which uses up its own end tag, so the outer loop doesn't stop there.
            while (!(ev == XmlPullParser.END_TAG && xpp.getName().equals("Extension"))) {
                switch (ev) {
                    case XmlPullParser.START_TAG:
                        String startTagName = xpp.getName();
                        if ("AdSourcePlaceholder".equals(startTagName)) {
                            // A second AdSourcePlaceholder makes getElement throw. The catch below
                            // handles that exception.
                            adSourcePlaceholder = getElement("AdSourcePlaceholder",
                                    AdSourcePlaceholder.class, adSourcePlaceholder);
                            sb.append(adSourcePlaceholder.toString());
                        } else if ("Extension".equals(startTagName)) {
                            // Extension is exempt from the duplicate check in getElement, so a
                            // later nested Extension replaces an earlier one.
                            extension = getElement(startTagName, Extension.class, extension);
                            sb.append(extension.toString());
                        } else if (type.equals(Type.AD_VERIFICATIONS.toString())) {
                            adVerifications = getElement(startTagName,
                                    AdVerifications.class, adVerifications);
                            sb.append(adVerifications.toString());
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                        sb.append(xpp.getText());
                        break;
                    default:
                        break;
                }
                ev = xpp.nextToken();
            }
            text = sb.toString();
            // An unsupported type is only logged; it never ends parsing.
            validateType("Extension", getTypeAsEnum(), type);
            // ev is the end tag that ended the loop, so this checks the current token without
            // reading further.
            finish(ev, "Extension");
        } catch (Exception e) {
            // In non-strict mode errors are dropped. Fields parsed so far are kept, and the parser
            // stays wherever the error happened.
            if (strict) {
                throwException("Invalid Extension element.", e);
            }
        }
    }

    private void parseAttributes() {
        // Stays Unknown when there is no type attribute.
        type = Type.UNKNOWN.toString();
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String attrName = xpp.getAttributeName(i);
            final String attrValue = xpp.getAttributeValue(i);
            if (attrName.equals("type")) {
                // Case-sensitive: any value other than exactly "AdVerifications" becomes
                // Unsupported.
                if (attrValue.equals(Type.AD_VERIFICATIONS.toString())) {
                    type = attrValue;
                } else {
                    type = Type.UNSUPPORTED.toString();
                }
            }
        }
    }

    /**
     * Each constant carries the text used in the type attribute; toString returns that text.
     */
    public enum Type {
        UNSUPPORTED("Unsupported"),
        AD_VERIFICATIONS("AdVerifications"),
        UNKNOWN("Unknown");

        private final String realType;

        Type(final String realType) {
            this.realType = realType;
        }

        /**
         * Matches the attribute text, not the constant name, so "AD_VERIFICATIONS" or null throws
         * IllegalArgumentException.
         */
        public static Type getTypeOf(String realType) {
            for (Type type : values()) {
                if (type.toString().equals(realType)) {
                    return type;
                }
            }
            throw new IllegalArgumentException();
        }

        @NonNull
        @Override
        public String toString() {
            return realType;
        }

    }
}
