package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Companion element represents a single sponsored companion to the main Creative. There may be many Companion 
 * Ads associated with a Creative, each with different content and for different platforms (sizes). Companion Ads are 
 * often presented simultaneously with the main Creative in a Linear Creative. 
 *
 * A companion ad might appear somewhere on the screen while the linear video ad is playing. 
 */
public class Companion extends XppBase {
    /**
     * Attribute names are matched case-sensitively against these constants, unlike Creative, which
     * lowercases names first.
     */
    private static final String ATTR_ID = "id";
    private static final String ATTR_WIDTH = "width";
    private static final String ATTR_HEIGHT = "height";
    private static final String ATTR_ASSETWIDTH = "assetWidth";
    private static final String ATTR_ASSETHEIGHT = "assetHeight";
    private static final String ATTR_EXPANDEDWIDTH = "expandedWidth";
    private static final String ATTR_EXPANDEDHEIGHT = "expandedHeight";
    private static final String ATTR_APIFRAMEWORK = "apiFramework";
    private static final String ATTR_ADSLOTID = "adSlotId";

    /**
     * Each *AsInt field is assigned only when its attribute is present, so it stays 0 when the
     * attribute is absent. Check the String form to tell an absent attribute from a value of 0.
     */
    private String id;
    private String width;
    private int widthAsInt;
    private String height;
    private int heightAsInt;
    private String assetWidth;
    private int assetWidthAsInt;
    private String assetHeight;
    private int assetHeightAsInt;
    private String expandedWidth;
    private int expandedWidthAsInt;
    private String expandedHeight;
    private int expandedHeightAsInt;
    private String apiFramework;
    private String adSlotId;
    private StaticResource staticResource;
    private HTMLResource htmlResource;
    private IFrameResource iFrameResource;
    private String companionClickThrough;
    private URI companionClickThroughAsUri;
    /**
     * Created up front so the getters never return null. An empty list means no such elements were
     * present.
     */
    private List<CompanionClickTracking> companionClickTrackingList = new ArrayList<>();
    private String altText;
    private AdParameters adParameters;
    private List<Tracking> trackingEvents = new ArrayList<>();
    private CreativeExtensions creativeExtensions;

    /**
     * Constructor.
     *
     * param xpp A parsed XmlPullParser to use.
     */
    public Companion(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Must run while the parser is on the <Companion> start tag, because the attribute accessors
     * read the current START_TAG. element labels any validation error.
     */
    private void processAttributes(String element) throws XmlPullParserException {
        String attribName;
        String attribValue;

        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            attribName = xpp.getAttributeName(i);
            attribValue = xpp.getAttributeValue(i);

            if (attribName.equals(ATTR_ID)) {
                id = attribValue;
            } else if (attribName.equals(ATTR_WIDTH)) {
                width = attribValue;
                // width and height are validated as required (true). The asset and expanded sizes
                // below pass false.
                widthAsInt = validateInt(element, attribName, attribValue, true);
            } else if (attribName.equals(ATTR_HEIGHT)) {
                height = attribValue;
                heightAsInt = validateInt(element, attribName, attribValue, true);
            } else if (attribName.equals(ATTR_ASSETWIDTH)) {
                assetWidth = attribValue;
                assetWidthAsInt = validateInt(element, attribName, attribValue, false);
            } else if (attribName.equals(ATTR_ASSETHEIGHT)) {
                assetHeight = attribValue;
                assetHeightAsInt = validateInt(element, attribName, attribValue, false);
            } else if (attribName.equals(ATTR_EXPANDEDWIDTH)) {
                expandedWidth = attribValue;
                expandedWidthAsInt = validateInt(element, attribName, attribValue, false);
            } else if (attribName.equals(ATTR_EXPANDEDHEIGHT)) {
                expandedHeight = attribValue;
                expandedHeightAsInt = validateInt(element, attribName, attribValue, false);
            } else if (attribName.equals(ATTR_ADSLOTID)) {
                adSlotId = attribValue;
            } else if (attribName.equals(ATTR_APIFRAMEWORK)) {
                apiFramework = attribValue;
            } else {
                // Any other name, including a known name spelled with different case, goes to
                // processUnexpectedAttribute.
                processUnexpectedAttribute(attribName);
            }
        }
    }
    
    /**
     * The ad parameters for this companion.
     *
     * @return the ad parameters.
     */
    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * The ad slot id for this companion.
     *
     * The id is optional and can be used internally by the publisher.
     *
     * @return the adSlotId.
     */
    public String getAdSlotId() {
        return adSlotId;
    }

    /**
     * The optional alternative text to display for this companion.
     *
     * @return the alternative text for this companion.
     */
    public String getAltText() {
        return altText;
    }

    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * Optional attribute stating the requested asset height of the media file.
     *
     * Optional if StaticResource is not present, if the width to height ratio is fixed, or if the asset is not scaled.
     *
     * @return the asset height.
     *
     * see getAssetHeightAsInt()
     */
    public String getAssetHeight() {
        return assetHeight;
    }

    /**
     * Convenience method to return the asset height  as an integer value.
     *
     * @return the asset height.
     *
     * see getAssetHeight
     */
    public int getAssetHeightAsInt() {
        return assetHeightAsInt;
    }

    /**
     * Ptional attribute stating the requested asset width of the media file.
     *
     * Optional if StaticResource is not present, if the width to height ratio is fixed, or if the asset is not scaled.
     *
     * @return the asset width.
     *
     * see getAssetWidthAsInt()
     */
    public String getAssetWidth() {
        return assetWidth;
    }

    /**
     * Convenience method to return the asset width as an integer value.
     *
     * @return the asset width.
     *
     * see getAssetWidth
     */
    public int getAssetWidthAsInt() {
        return assetWidthAsInt;
    }

    /**
     * The URL in the CompanionClickThrough element will be launched in a browser when the user clicks on the Companion Ad.
     *
     * If the CompanionClickThrough element is absent, the video player should treat the Companion Ad as not clickable.
     * This URL should contain the hostname necessary to specify a fully qualified domain name.
     *
     * @return the URL launched in a browser.
     */
    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    /**
     * Convenience method to return the companion click through URL as a URI object.
     *
     * @return the URL launched in a browser.
     *
     * see getCompanionClickThrough
     */
    public URI getCompanionClickThroughAsUri() {
        return companionClickThroughAsUri;
    }

    /**
     * The companion click tracking tags
     * @return A List of companion click tracking tags
     */
    public List<CompanionClickTracking> getCompanionClickTrackingList() {
        return companionClickTrackingList;
    }

    /**
     * Additional Companion information
     *
     * @return the creative extensions.
     */
    public CreativeExtensions getCreativeExtensions() {
        return creativeExtensions;
    }

    /**
     * Optional attribute stating the expanded height of the companion ad in pixels.
     *
     * @return the expanded height.
     *
     * see getExpandedHeightAsInt()
     */
    public String getExpandedHeight() {
        return expandedHeight;
    }

    /**
     * Convenience method to return the expanded height as an integer value.
     *
     * @return the expanded height.
     *
     * see getExpandedHeight
     */
    public int getExpandedHeightAsInt() {
        return expandedHeightAsInt;
    }

    /**
     * Optional attribute stating the expanded width of the companion ad in pixels.
     *
     * @return the expanded width
     *
     * see getExpandedWidthAsInt()
     */
    public String getExpandedWidth() {
        return expandedWidth;
    }

    /**
     * Convenience method to return the expanded width  as an integer value.
     *
     * @return the expand width.
     *
     * see getExpandedWidth
     */
    public int getExpandedWidthAsInt() {
        return expandedWidthAsInt;
    }

    /**
     * The height of the companion ad in pixels.
     *
     * @return the height.
     *
     * see getHeightAsInt()
     */
    public String getHeight() {
        return height;
    }

    /**
     * Convenience method to return the height as an integer value.
     */
    public int getHeightAsInt() {
        return heightAsInt;
    }

    public HTMLResource getHtmlResource() {
        return htmlResource;
    }

    public IFrameResource getIFrameResource() {
        return iFrameResource;
    }

    /**
     * The optional id for this companion.
     *
     * The id is optional and can be used as a reference to a specific companion ad on the VAST document.
     *
     * @return the id.
     */
    public String getId() {
        return id;
    }

    public StaticResource getStaticResource() {
        return staticResource;
    }

    /**
     * The optional tracking events associated with this companion.
     *
     * @return the tracking events associated with this companion.
     */
    public List<Tracking> getTrackingEvents() {
        return trackingEvents;
    }

    /**
     * The width of the companion ad in pixels.
     *
     * If this width dimension is not the actual width of the video player that will ultimately display the ad, the video
     * player should scale the companion to this width.
     *
     * @return the width
     * see getWidthAsInt()
     */
    public String getWidth() {
        return width;
    }

    /**
     * Convenience method to return the width as an integer value.
     *
     * @return the width
     * see getWidth
     */
    public int getWidthAsInt() {
        return widthAsInt;
    }

    /**
     * Attributes are read first. Then children are handled in any order until an event other than
     * START_TAG ends the loop.
     */
    @Override
    public final void parse() throws XmlPullParserException {
        processAttributes("Companion");
        // A value is null for an attribute that was absent. checkRequiredAttributes receives both
        // names with whatever was read.
        HashMap<String, String> requiredAttributes = new HashMap<String, String>();

        requiredAttributes.put(ATTR_WIDTH, width);
        requiredAttributes.put(ATTR_HEIGHT, height);
        checkRequiredAttributes(requiredAttributes);

        // Registers the listed names under the union key "resource". The getElementUnion calls
        // below pass the same key.
        registerUnionElements(
                "resource",
                "StaticResource",
                "IFrameResource",
                "HTMLResource"
        );

        int event = getNextElementEvent();

        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            if (elementName.equals("StaticResource")) {
                // Each resource kind has its own field. The shared union key is what ties them
                // together.
                staticResource = getElementUnion("resource", elementName, StaticResource.class);
            } else if (elementName.equals("IFrameResource")) {
                iFrameResource = getElementUnion("resource", elementName, IFrameResource.class);
            } else if (elementName.equals("HTMLResource")) {
                htmlResource = getElementUnion("resource", elementName, HTMLResource.class);
            } else if (elementName.equals("CreativeExtensions")) {
                creativeExtensions = getElement(elementName, CreativeExtensions.class, creativeExtensions);
            } else if (elementName.equals("CompanionClickThrough")) {
                companionClickThrough = getElement(elementName, companionClickThrough);
                // Derived right after the text, so both click-through getters describe the same
                // element.
                companionClickThroughAsUri = validateUri("Companion", companionClickThrough);
            } else if (elementName.equals("CompanionClickTracking")) {
                // CompanionClickTracking repeats directly under Companion and is appended in
                // order. TrackingEvents instead wraps Tracking children.
                processInlineElementList(elementName, CompanionClickTracking.class, companionClickTrackingList);
            } else if (elementName.equals("AltText")) {
                altText = getElement(elementName, altText);
            } else if (elementName.equals("AdParameters")) {
                adParameters = getElement(elementName, AdParameters.class, adParameters);
            } else if (elementName.equals("TrackingEvents")) {
                processWrappedElementList(elementName, "Tracking", Tracking.class, trackingEvents);
            } else {
                // An unknown child throws rather than being skipped.
                throwException("Unexpected element encountered: <" + elementName + ">");
            }

            event = getNextElementEvent();
        }

        // The first event that is not START_TAG is handed to finish().
        finish(event, "Companion");
    }
}
