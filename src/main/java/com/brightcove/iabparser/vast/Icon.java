package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Defines the properties for icon programs displayed during linear creative.
 */

public class Icon extends XppBase {
    private static final String ELEMENT_NAME = "Icon";

    /**
     * Matched case-sensitively against attribute names.
     */
    private static final String ATTR_PROGRAM = "program";
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_XPOSITION = "xPosition";
    private static final String ATTR_YPOSITION = "yPosition";
    private static final String ATTR_APIFRAMEWORK = "apiFramework";
    private static final String ATTR_OFFSET = "offset";
    private static final String ATTR_DURATION = "duration";

    private static final String ELEMENT_STATIC_RESOURCE = "StaticResource";
    private static final String ELEMENT_IFRAME_RESOURCE = "IFrameResource";
    private static final String ELEMENT_HTML_RESOURCE = "HTMLResource";
    private static final String ELEMENT_ICON_CLICKS = "IconClicks";
    private static final String ELEMENT_ICON_VIEW_TRACKING = "IconViewTracking";

    private String program;
    private String height;
    private int heightAsInt;
    private String width;
    private int widthAsInt;
    private String xPosition;
    private String yPosition;
    private String apiFramework;
    private String offset;
    /**
     * offsetUs, durationUs, widthAsInt and heightAsInt are set only when their attribute is
     * present. Otherwise they stay 0.
     */
    private long offsetUs;
    private String duration;
    private long durationUs;
    /**
     * Typed as BaseResource so it can hold whichever of StaticResource, IFrameResource or
     * HTMLResource appeared. Callers tell them apart by runtime type.
     */
    private BaseResource iconResource;
    private IconClicks iconClicks;
    private String iconViewTracking;
    private URI iconViewTrackingAsUri;

    /**
     * Constructor.
     *
     * param xpp A parsed XmlPullParser to use.
     */
    public Icon(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Must run while the parser is on the <Icon> start tag, because attribute accessors read the
     * current START_TAG.
     */
    private void processAttributes() throws XmlPullParserException {
        String attribName;
        String attribValue;

        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            attribName = xpp.getAttributeName(i);
            attribValue = xpp.getAttributeValue(i);

            switch (attribName) {
                case ATTR_PROGRAM:
                    program = attribValue;
                    break;
                case ATTR_WIDTH:
                    width = attribValue;
                    widthAsInt = validateInt(ELEMENT_NAME, attribName, attribValue, true);
                    break;
                case ATTR_HEIGHT:
                    height = attribValue;
                    heightAsInt = validateInt(ELEMENT_NAME, attribName, attribValue, true);
                    break;
                case ATTR_XPOSITION:
                    xPosition = attribValue;
                    break;
                case ATTR_YPOSITION:
                    yPosition = attribValue;
                    break;
                case ATTR_APIFRAMEWORK:
                    apiFramework = attribValue;
                    break;
                case ATTR_OFFSET:
                    offset = attribValue;
                    // The string keeps the value as written. Only the converted field is in
                    // microseconds.
                    offsetUs = validateDurationUs(ELEMENT_NAME, attribName, attribValue);
                    break;
                case ATTR_DURATION:
                    duration = attribValue;
                    durationUs = validateDurationUs(ELEMENT_NAME, attribName, attribValue);
                    break;
                default:
                    processUnexpectedAttribute(attribName);
                    break;
            }
        }
    }

    /**
     * The optional unique identifier for the API framework used to communicate with the ad unit.
     *
     * @return return the optional API framework.
     */
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * The time during the creative when the icon should be visible.
     *
     * This value is optional. When present, it identifies the duration for which the icon is active.
     * The value can be in either hh:mm:ss.mmm or % format, where mmm represents milliseconds. 
     *
     * @return the duration value.
     *
     * see getDurationAsInt()
     * see getDurationUs()
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Convenience method to return the duration as an integer value in milliseconds.
     *
     * see getDuration
     * see getDurationUs
     *
     * @return the duration value.
     */
    public int getDurationAsInt() {
        // Integer division truncates, so 1,500,999 µs gives 1500 ms. The int result holds at most
        // 2,147,483,647 ms.
        return (int) (durationUs/1000);
    }

    /**
     * Convenience method to return the duration in microseconds.
     *
     * see getDuration
     * see getDurationAsInt
     *
     * @return the duration in microseconds.
     */    
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The height of the icon in pixels.
     *
     * @return the icon height.
     *
     * see getHeightAsInt()
     */
    public String getHeight() {
        return height;
    }

    /**
     * Convenience method to return the icon height as an integer value.
     *
     * @return the icon height.
     *
     * see getHeight
     */
    public int getHeightAsInt() {
        return heightAsInt;
    }

    /**
     * The click handling for this icon.
     *
     * @return the icon clicks element.
     */
    public IconClicks getIconClicks() {
        return iconClicks;
    }

    /**
     * The element that points to the icon resources to be rendered
     *
     * @return the BaseResource containing resources to be rendered.
     */
    public BaseResource getIconResource() {
        return iconResource;
    }

    /**
     * A URL that should be requested if the icon is rendered
     *
     * @return a String containing the URL that should be pinged.
     * see getIconViewTrackingAsUri()
     */
    public String getIconViewTracking() {
        return iconViewTracking;
    }

    /**
     * Convenience method to return the IconViewTracking URL as a URI  object.
     *
     * @return the icon view tracking URL.
     * see getIconViewTracking
     */
    public URI getIconViewTrackingAsUri() {
        return iconViewTrackingAsUri;
    }

    /**
     * Optional offset value. Indicates the time after the creative has begun that the icon should appear.
     *
     * @return a String containing the offset as either a time or percentage.
     *
     * see getOffsetAsInt()
     * see getOffsetUs()
     */
    public String getOffset() {
        return offset;
    }

    /**
     * Convenience method to return the offset in milliseconds
     *
     * @return the offset in milliseconds
     *
     * see getOffset
     * see getOffsetUs
     */
    public int getOffsetAsInt() {
        // Integer division truncates, so 5,250,999 µs gives 5250 ms.
        return (int) (offsetUs/1000);
    }

    /**
     * Convenience method to return the offset in microseconds
     *
     * @return the offset in microseconds
     *
     * see getOffset
     * see getOffsetAsInt
     */    
    public long getOffsetUs() {
        return offsetUs;
    }

    /**
     * The identifier for the program this icon represents.
     *
     * @return the program that the icon represents.
     */
    public String getProgram() {
        return program;
    }

    /**
     * The width of the icon in pixels.
     *
     * @return the width
     *
     * see getWidthAsInt()
     */
    public String getWidth() {
        return width;
    }

    /**
     * Convenience method to return the width as an integer value.
     *
     * @return the width
     *
     * see getWidth
     */
    public int getWidthAsInt() {
        return widthAsInt;
    }

    /**
     * CSS coordinate for the top-left corner of the icon.
     *
     * This value is required when an icon is present and may be expressed either in pixels or as a percentage.
     *
     * @return the X Position.
     */
    public String getxPosition() {
        return xPosition;
    }

    /**
     * CSS coordinate for the top-left corner of the icon.
     *
     * This value is required when an icon is present and may be expressed either in pixels or as a percentage.
     *
     * @return the Y Position.
     */
    public String getyPosition() {
        return yPosition;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        processAttributes();
        // All five attributes are required. An absent one goes into the map as null.
        HashMap<String, String> requiredAttributes = new HashMap<String, String>();

        requiredAttributes.put(ATTR_PROGRAM, program);
        requiredAttributes.put(ATTR_WIDTH, width);
        requiredAttributes.put(ATTR_HEIGHT, height);
        requiredAttributes.put(ATTR_XPOSITION, xPosition);
        requiredAttributes.put(ATTR_YPOSITION, yPosition);

        checkRequiredAttributes(requiredAttributes);

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();
            
            switch (elementName) {
                case ELEMENT_STATIC_RESOURCE:
                    // All three resource kinds share iconResource, so a later resource element
                    // replaces an earlier one. null is passed as the current value each time.
                    iconResource = getElement(elementName, StaticResource.class, null);
                    break;
                case ELEMENT_IFRAME_RESOURCE:
                    iconResource = getElement(elementName, IFrameResource.class, null);
                    break;
                case ELEMENT_HTML_RESOURCE:
                    iconResource = getElement(elementName, HTMLResource.class, null);
                    break;
                case ELEMENT_ICON_CLICKS:
                    iconClicks = getElement(elementName, IconClicks.class, iconClicks);
                    break;
                case ELEMENT_ICON_VIEW_TRACKING:
                    iconViewTracking = getElement(elementName, iconViewTracking);
                    // Derived right after the text, so both view-tracking getters describe the
                    // same element.
                    iconViewTrackingAsUri = validateUri(ELEMENT_NAME, iconViewTracking);
                    break;
                default:
                    // An unknown child throws rather than being skipped.
                    throwException("Unexpected element encountered: <" + elementName + ">");
                    break;
            }

            event = getNextElementEvent();
        }

        // The first event that is not START_TAG is handed to finish().
        finish(event, ELEMENT_NAME);
    }
}
