package com.brightcove.iabparser.vast;

import java.util.Map;

/**
 * One element of free-form XML: its name, attributes and content, which is either its text or a
 * list of child elements.
 */
public class VASTElement {

    private final String name;
    private final Map<String, String> attributes;
    private final Object content;

    public VASTElement(String name, Map<String, String> attributes, Object content) {
        this.name = name;
        this.attributes = attributes;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public Object getContent() {
        return content;
    }

    @Override
    public String toString() {
        return name + attributes + "=" + content;
    }
}
