package com.brightcove.iabparser.vast;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.impl.XppBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps arbitrary XML under <CreativeExtension> as a tree of VASTElement objects.
 */
public class CreativeExtension extends XppBase {

    private static final String TAG = "CreativeExtension";

    private String brightcoveForeignKey;
    private String wrapperIDs;
    private final List<VASTElement> vastElementList = new ArrayList<>();

    public CreativeExtension(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * The BrightcoveForeignKey and WrapperIDs tags have special meanings.
     * To make them easier to use, we treat them specially as fields in the CreativeExtension.
     */
    private void findLegacyProperties() {
        // Only top-level elements are checked, and a later one overwrites an earlier one, so the
        // last BrightcoveForeignKey or WrapperIDs wins. When such an element has children, its
        // content is a List, and the field holds that list's toString() form.
        for (VASTElement element : vastElementList) {
            switch (element.getName()) {
                case "BrightcoveForeignKey":
                    brightcoveForeignKey = element.getContent().toString();
                    break;
                case "WrapperIDs":
                    wrapperIDs = element.getContent().toString();
                    break;
            }
        }
    }

    /**
     * Parse the content of the current tag.
     *
     * Recursive entry point when parsing nested XML in unstructured elements
     * like CreativeExtension
     *
     * @return A String if text, List otherwise
     * @throws XmlPullParserException
     */
    @NonNull
    private Object getContent() throws XmlPullParserException {
        // Stays "" when the element is empty or holds only whitespace.
        Object content = "";
        int event = -1;

        try {
            event = xpp.next();
        } catch (IOException e) {
            throw new XmlPullParserException(e.getMessage(), xpp, e);
        }

        if (event == XmlPullParser.TEXT) {
            if (!xpp.isWhitespace()) {
                content = xpp.getText();
            }
            event = getNextElementEvent();
        }

        // When child elements follow, this list replaces any text read before them.
        if (event == XmlPullParser.START_TAG) {
            ArrayList<VASTElement> childrenList = new ArrayList<>();
            content = childrenList;

            // Each child recurses through processNestedElement, so the recursion depth matches the
            // XML nesting depth.
            while (event == XmlPullParser.START_TAG) {
                VASTElement element = processNestedElement();
                childrenList.add(element);
                event = getNextElementEvent();
            }
        } else {
            if (event == XmlPullParser.END_TAG) {
                String name = xpp.getName();
                finish(event, name);
            } else {
                String name = xpp.getName();
                String type = "Unexpected values received. Event type = " + event + " , Name = " + name;
            }
        }

        return content;
    }

    @NonNull
    private VASTElement processNestedElement() throws XmlPullParserException {
        String elementName = xpp.getName();

        // Attributes are copied before getContent(), because that call moves the parser off this
        // start tag.
        HashMap<String, String> elementAttrs = new HashMap<>(xpp.getAttributeCount());
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            elementAttrs.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
        }

        Object elementContent = getContent();

        return new VASTElement(elementName, elementAttrs, elementContent);
    }

    /**
     * Special parser for CreativeExtension elements.
     *
     * <CreativeExtension> elements can contain any XML content, which is kept as nested VASTElements.
     *
     * @throws XmlPullParserException if an error occurs.
     */
    @Override
    public void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            vastElementList.add(processNestedElement());
            event = getNextElementEvent();
        }

        // Runs only after all top-level children have been collected.
        findLegacyProperties();

        finish(event, "CreativeExtension");
    }

    public String getBrightcoveForeignKey() {
        return brightcoveForeignKey;
    }

    public List<VASTElement> getVastElementList() {
        return vastElementList;
    }

    public String getWrapperIDs() {
        return wrapperIDs;
    }
}
