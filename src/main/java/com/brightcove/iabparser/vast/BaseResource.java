package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element whose text is a resource URI. Subclasses name the element and read their own
 * attributes before calling {@link #parse()}.
 */
public abstract class BaseResource extends XppBase {

    private String text;
    private URI textAsUri;

    public BaseResource(XmlPullParser xpp) {
        super(xpp);
    }

    public String getText() {
        return text;
    }

    public URI getTextAsUri() {
        return textAsUri;
    }

    @Override
    public void parse() throws XmlPullParserException {
        text = getElement(getElementName(), text);
        textAsUri = validateUri(getElementName(), text);
    }
}
