/*
 * Collects the CreativeExtension children of a CreativeExtensions element, passing each to
 * processInlineElementList with the list. Any other child goes to processUnexpectedElement.
 */
package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container of &lt;CreativeExtension&gt; elements.
 */
public class CreativeExtensions extends XppBase {

    /**
     * Returned as is by the getter; it stays empty when the element has no CreativeExtension
     * children.
     */
    private final List<CreativeExtension> creativeExtensionList = new ArrayList<>();

    public CreativeExtensions(XmlPullParser xpp) {
        super(xpp);
    }

    public List<CreativeExtension> getCreativeExtensionList() {
        return creativeExtensionList;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        // Walks the child start tags. The first event that is not a start tag ends the loop and
        // goes to finish with the element name.
        while (event == XmlPullParser.START_TAG) {
            final String elementName = xpp.getName();
            if (elementName.equals("CreativeExtension")) {
                processInlineElementList(elementName, CreativeExtension.class, creativeExtensionList);
            } else {
                processUnexpectedElement(elementName);
            }
            event = getNextElementEvent();
        }
        finish(event, "CreativeExtensions");
    }
}
