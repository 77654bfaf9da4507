/*
 * Reads a MediaFile element. Its id, delivery and type attributes are kept as text, and width,
 * height and bitrate as numbers from validateInt. Its text is then checked as a URI through
 * BaseResource.
 */
package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The URI of one rendition of a linear creative with its delivery, MIME type and size.
 */
public class MediaFile extends BaseResource {

    public static final String TAG = "MediaFile";

    private String id;
    private String delivery;
    private String type;
    /**
     * -1 marks a value that the element did not give. Each of the three is set only when its
     * attribute is present.
     */
    private int width = -1;
    private int height = -1;
    private int bitrate = -1;

    public MediaFile(XmlPullParser xpp) {
        super(xpp);
    }

    public String getId() {
        return id;
    }

    public String getDelivery() {
        return delivery;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    /**
     * Final, so a subclass cannot change which attributes are read.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String name = xpp.getAttributeName(i);
            final String value = xpp.getAttributeValue(i);
            // A String switch compares with equals, so names match exactly and by case. A repeated
            // attribute keeps its last value.
            switch (name) {
                case "id":
                    id = value;
                    break;
                case "delivery":
                    delivery = value;
                    break;
                case "type":
                    type = value;
                    break;
                case "width":
                    // The element name, attribute name and raw text go to validateInt, which gives
                    // the stored number.
                    width = validateInt(TAG, name, value, false);
                    break;
                case "height":
                    height = validateInt(TAG, name, value, false);
                    break;
                case "bitrate":
                    bitrate = validateInt(TAG, name, value, false);
                    break;
                default:
                    // Other attributes (codec, scalable, apiFramework...) are not kept.
                    break;
            }
        }
        // Runs after the attribute loop, since reading the text moves the parser past the start
        // tag.
        super.parse();
    }
}
