/*
 * Reads a key and value pair from the attributes of the current element. Any other attribute goes
 * to processUnexpectedAttribute, and finish is called with the name "parameter".
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("WeakerAccess")
public class Parameter extends XppBase {
    private String key;
    private String value;

    public Parameter(XmlPullParser xpp) {
        super(xpp);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public final void parse() throws XmlPullParserException {

        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String name = xpp.getAttributeName(i);
            final String val = xpp.getAttributeValue(i);

            // A key or value attribute that appears a second time on one element raises an error
            // through throwException instead of replacing the first value. For example, key=a
            // followed by key=b reports both.
            if ((name.equals("key") && key != null) || (name.equals("value") && value != null)) {
                throwException("Attribute overwrite exception. Current: key=" + key + ", value=" + value + "; New: key=" + name +
                        ", value=" + val);
            }

            if (name.equals("key")) {
                key = val;
            } else if (name.equals("value")) {
                value = val;
            } else {
                processUnexpectedAttribute(name);
            }
        }

        finish("parameter");
    }
}
