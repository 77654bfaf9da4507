/*
 * Reads a VAST <Wrapper> ad, one child start tag at a time. The text of <VASTAdTagURI> is kept
 * both as a string and as the URI that validateUri makes from it. AdSystem, Creatives, Error,
 * Extensions and Impression go to the parse(String) that all ads share through BaseAd. Other names
 * are reported as unexpected, and the first event that is not a start tag goes to finish.
 */
package com.brightcove.iabparser.vast;

import java.net.URI;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An ad that points to another VAST document, with the elements common to all ads (see
 * {@link BaseAd}).
 */
public class Wrapper extends BaseAd {

    private String vastAdTagUri;
    private URI vastAdTagUriAsUri;

    public Wrapper(XmlPullParser xpp) {
        super(xpp);
    }

    public String getVASTAdTagURI() {
        return vastAdTagUri;
    }

    public URI getVASTAdTagURIAsUri() {
        return vastAdTagUriAsUri;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        int event = getNextElementEvent();
        while (event == XmlPullParser.START_TAG) {
            final String elementName = xpp.getName();
            switch (elementName) {
                case "VASTAdTagURI":
                    vastAdTagUri = getElement(elementName, vastAdTagUri);
                    // The URI is made right after the string, so the two fields stay in step each
                    // time a <VASTAdTagURI> is read.
                    vastAdTagUriAsUri = validateUri("Wrapper", vastAdTagUri);
                    break;
                case "AdSystem":
                case "Creatives":
                case "Error":
                case "Extensions":
                case "Impression":
                    parse("Wrapper");
                    break;
                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            event = getNextElementEvent();
        }
        finish(event, "Wrapper");
    }
}
