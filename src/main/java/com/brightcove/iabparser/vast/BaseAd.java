package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.impl.XppBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract base class to define members and functionality shared by the InLine and Wrapper classes.
 */
public abstract class BaseAd extends XppBase {
    private String adSystem;
    /**
     * The lists are final and created here, so the getters never return null. An empty list means
     * no such element was seen.
     */
    private final List<Impression> impressionList = new ArrayList<>();
    private String error;
    private URI errorAsUri;
    private Extensions extensions;
    private final List<Creative> creatives = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param xpp A parsed XmlPullParser to use.
     */
    public BaseAd(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * The name of the ad system.
     *
     * Identifies the ad server that returns the ad response.
     *
     * @return the name of the ad system
     */
    public String getAdSystem() {
        return adSystem;
    }

    /**
     * List of creatives associated with this ad
     *
     * @return list of creatives associated with this ad
     */
    public List<Creative> getCreatives() {
        return creatives;
    }

    /**
     * URI of the tracking pixel that is requested if the ad is not displayed.
     *
     * If the ad is not displayed, tracking data is sent to the URI.
     *
     * @return the URI of a server-side error-logging script.
     */
    public String getError() {
        return error;
    }

    /**
     * Convenience method to return the error as a URI  object.
     *
     * @return the URI of a server-side error-logging script
     *
     * see #getError
     */
    public URI getErrorAsUri() {
        return errorAsUri;
    }

    /**
     * Advanced ad functions.
     *
     * This element allows for non-standard extensions to be included as part of the VAST response.
     *
     * @return the ad extensions.
     */
    public Extensions getExtensions() {
        return extensions;
    }

    /**
     * List of impressions associated with this ad
     *
     * @return list of impressions associated with this ad
     */
    public List<Impression> getImpressionList() {
        return impressionList;
    }

    /**
     * Handles the single child element the parser is on when called. parentElement only labels the
     * Error URI check. An unknown name throws instead of being skipped.
     */
    public void parse(String parentElement) throws XmlPullParserException {
        String elementName = xpp.getName();

        switch (elementName) {
            case "Creatives":
                // <Creatives> wraps repeated <Creative> children, and each one is appended to
                // creatives in order.
                processWrappedElementList(elementName, "Creative", Creative.class, creatives);
                break;
            case "AdSystem":
                adSystem = getElement(elementName, adSystem);
                break;
            case "Error":
                error = getElement(elementName, error);
                // The URI is derived right after the text, so getError() and getErrorAsUri()
                // describe the same element.
                errorAsUri = validateUri(parentElement, error);
                break;
            case "Extensions":
                extensions = getElement(elementName, Extensions.class, extensions);
                break;
            case "Impression":
                // <Impression> elements sit directly in the parent and may repeat. Each one is
                // added to impressionList in document order.
                processInlineElementList("Impression", Impression.class, impressionList);
                break;
            default:
                throwException("Unexpected element encountered: <" + elementName + ">");
                break;
        }
    }
}
