/*
 * Parses one Extension element into a single text value built from its text, CDATA and the string
 * form of nested AdSourcePlaceholder or Extension children. Type holds only UNSUPPORTED, so
 * getTypeAsEnum yields UNSUPPORTED for every type string and getExtension returns null.
 */
package com.brightcove.iab.common;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.AdSourcePlaceholder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for extension element
 */
public class Extension extends XppBase {

    public static final String TAG = "Extension";

    public enum Type {
        UNSUPPORTED
    }

    private AdSourcePlaceholder adSourcePlaceholder;
    private Extension extension;
    private String text;
    private String type;

    public Extension(XmlPullParser xpp) {
        super(xpp);
    }

    public AdSourcePlaceholder getAdSourcePlaceholder() {
        return adSourcePlaceholder;
    }

    public Object getExtension() {
        switch (getTypeAsEnum()) {
            default:
                return null;
        }
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }


    public Type getTypeAsEnum() {
        Type extensionType;
        try {
            // A null type makes valueOf throw, so an unset type also yields UNSUPPORTED.
            extensionType = Enum.valueOf(Type.class, this.type);
        } catch (Exception e) {
            extensionType = Type.UNSUPPORTED;
        }
        return extensionType;
    }

    /**
     * Reads raw tokens so text and CDATA are kept; each nested Extension consumes up to its own
     * end tag, so this loop stops only at this element's end.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        try {
            int event = xpp.nextToken();
            // Set first so a non-strict failure partway through leaves empty text rather than
            // null.
            text = "";
            StringBuilder sb = new StringBuilder();
            while (!(event == XmlPullParser.END_TAG && xpp.getName().equals(TAG))) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if ("AdSourcePlaceholder".equals(tag)) {
                        // A second AdSourcePlaceholder makes getElement throw, since only
                        // Extension values may repeat.
                        adSourcePlaceholder = getElement("AdSourcePlaceholder", AdSourcePlaceholder.class, adSourcePlaceholder);
                        sb.append(adSourcePlaceholder.toString());
                    } else if (TAG.equals(tag)) {
                        extension = getElement(tag, Extension.class, extension);
                        sb.append(extension.toString());
                    }
                } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                    sb.append(xpp.getText());
                }
                event = xpp.nextToken();
            }
            text = sb.toString();
            validateType(TAG, getTypeAsEnum(), type);
            finish(event, TAG);
        } catch (Exception e) {
            // Outside strict mode any error is swallowed and partly parsed fields stay as they
            // are.
            if (strict) {
                throwException("Invalid Extension element.", e);
            }
        }
    }

}
