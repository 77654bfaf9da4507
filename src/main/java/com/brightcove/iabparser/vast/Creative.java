package com.brightcove.iabparser.vast;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Creative is the container of that part of a VAST document that defines how the ad itself will appear to viewers.
 * There may be more than one Creative element in a <Creatives> list. 
 * Each Creative can point to a different Creative type: Linear, NonLinearAds, or CompanionAds.
 *
 * The Creative is the container that allows the players to determine whether they are able to display this ad experience. 
 * A Creative may contain a linear, non-linear, or companion ad, and a video player may choose to support some or all of these types of ads.
 * A creative is a collection of ad content that is defined by the content in the inner Linear, NonLinearAds, or CompanionAds element.
 */

public class Creative extends XppBase {
    /**
     * These are kept in lowercase because parse() lowercases attribute names before matching them.
     */
    private static final String AD_ID_ATTR = "adid";
    private static final String API_FRAMEWORK_ATTR = "apiframework";
    private static final String ID_ATTR = "id";
    private static final String SEQUENCE_ATTR = "sequence";

    private String adId;
    private String apiFramework;
    private String id;
    private Linear linear;
    private String sequence;
    private NonLinearAds nonLinearAds;
    private CompanionAds companionAds;

    /**
     * Constructor.
     *
     * param xpp A parsed XmlPullParser to use.
     */
    public Creative(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Worked out from which child element was parsed; see getType().
     */
    public enum Type {
        UNSUPPORTED,
        LINEAR,
        COMPANION_ADS,
        NONLINEAR_ADS
    }

    /**
     * Identifies the ad with which this creative is associated.
     *
     * @return the ad id associated with this creatives.
     */
    public String getAdId() {
        return adId;
    }

    /**
     * The apiFramework for this creative.
     *
     * Identifier for the API framework used to communicate with the ad unit.
     *
     * @return the apiFramework for this creative
     */        
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * The CompanionAd element container.
     *
     * @return a CompanionAd container for this VAST response
     */
    public CompanionAds getCompanionAds() {
        return companionAds;
    }

    /**
     * An optional ID to uniquely identify this creative.
     *
     * @return the optional unique id.
     */
    public String getId() {
        return id;
    }

    /**
     * The linear ad data.
     *
     * @return a linear ad for this VAST response
     */     
    public Linear getLinear() {
        return linear;
    }

    /**
     * The non-linear ad data.
     *
     * @return a non-linear ad for this VAST response
     */     
    public NonLinearAds getNonLinearAds() {
        return nonLinearAds;
    }

    /**
     * The optional sequence value for playback order.
     *
     * Optional identifer.
     *
     * @return the optional sequence value for playback order.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * Indicates the type of creative when it is allocated to the video player.
     *
     * @return the type of creative.
     */    
    public Type getType() {
        // Linear takes priority, then CompanionAds, then NonLinearAds. The result is UNSUPPORTED
        // when none was parsed, for example for an empty <Creative>.
        Type theType = Type.UNSUPPORTED;
        
        if (linear != null) {
            theType = Type.LINEAR;
        } else if (companionAds != null) {
            theType = Type.COMPANION_ADS;
        } else if (nonLinearAds != null) {
            theType = Type.NONLINEAR_ADS;
        }
        
        return theType;
    }


    @Override
    public final void parse() throws XmlPullParserException {

        String attribName;
        String attribValue;

        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            attribName = xpp.getAttributeName(i);
            attribValue = xpp.getAttributeValue(i);

            // Lowercasing makes the match case-insensitive, so "adId", "AdID" and "adid" all set
            // adId. An unmatched name is reported in its original case.
            switch (attribName.toLowerCase()) {
                case ID_ATTR:
                    id = attribValue;
                    break;
                case SEQUENCE_ATTR:
                    sequence = attribValue;
                    break;
                case AD_ID_ATTR:
                    adId = attribValue;
                    break;
                case API_FRAMEWORK_ATTR:
                    apiFramework = attribValue;
                    break;
                default:
                    processUnexpectedAttribute(attribName);
                    break;
            }
        }

        // The three ad forms share the union key "ad". Each getElementUnion call below passes the
        // same key.
        registerUnionElements(
                "ad",
                "Linear",
                "CompanionAds",
                "NonLinearAds"
        );
        int event = getNextElementEvent();

        // The 'Creative' element is a wrapped XSD choice, so will hold one of the following, so the 'event' will be
        // returned only once.
        while (event == XmlPullParser.START_TAG) {
            String elementName = xpp.getName();

            // Child element names are matched case-sensitively, unlike the attributes above.
            switch (elementName) {
                case "Linear":
                    linear = getElementUnion("ad", elementName, Linear.class);
                    break;
                case "NonLinearAds":
                    nonLinearAds = getElementUnion("ad", elementName, NonLinearAds.class);
                    break;
                case "CompanionAds":
                    companionAds = getElementUnion("ad", elementName, CompanionAds.class);
                    break;
                default:
                    // An unknown child throws rather than being skipped.
                    throwException("Unexpected element encountered: <" + elementName + ">");
                    break;
            }

            event = getNextElementEvent();
        }

        // event is the first value that is not START_TAG, and it is handed to finish().
        finish(event, "Creative");
    }
}
