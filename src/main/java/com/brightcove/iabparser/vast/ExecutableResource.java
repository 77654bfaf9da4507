package com.brightcove.iabparser.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ExecutableResource element holds a resource for an ad unit that must be interpreted or run in order to render or execute within an ad unit.
 */
public class ExecutableResource extends BaseResource {
    public static final String TAG = "ExecutableResource";

    private static final String APIFRAMEWORK_ATTR = "apiFramework";
    private static final String TYPE_ATTR = "type";

    private String apiFramework;
    private String type;

    /**
     * Constructor.
     *
     * param xpp A parsed XmlPullParser to use.
     */
    public ExecutableResource(XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Supplies "ExecutableResource" as this resource's element name.
     */
    @Override
    public String getElementName() {
        return TAG;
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
     * Provides the content type (MIME) of the app executable
     *
     * @return the content type
     */
    public String getType() {
        return type;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        String attribName;
        String attribValue;

        // Attributes are read before super.parse(), while the parser is still on the start tag.
        // Names are matched case-sensitively, and any other name goes to
        // processUnexpectedAttribute.
        for (int i = 0; i < xpp.getAttributeCount(); ++i) {
            attribName = xpp.getAttributeName(i);
            attribValue = xpp.getAttributeValue(i);

            switch (attribName) {
                case APIFRAMEWORK_ATTR:
                    apiFramework = attribValue;
                    break;
                case TYPE_ATTR:
                    type = attribValue;
                    break;
                default:
                    processUnexpectedAttribute(attribName);
                    break;
            }
        }

        if (apiFramework != null) {

        }
        
        // Called last, so the inherited parsing runs only after both attributes are stored.
        super.parse();
    }
}
