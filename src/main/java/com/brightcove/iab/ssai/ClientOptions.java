/*
 * Holds four Boolean flags for player display and tracking, read from the child elements of a
 * ClientOptions element. There are two ways to build an instance. createWithDefaultValues sets the
 * flags directly and never calls parse. The constructor followed by parse reads the children, then
 * passes each flag with a default to verifyNotNullOrDefault. The constructor alone leaves every
 * flag null until parse runs.
 */
package com.brightcove.iab.ssai;

import com.brightcove.iab.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientOptions extends XppBase
{
    public static final String TAG = "ClientOptions";

    public static final String VALUE_CLIENT_ONLY_TRACKING = "clientOnlyTracking";
    public static final String VALUE_SHOW_AD_BREAK_REMAINING_TIME = "showAdBreakRemainingTime";
    public static final String VALUE_SHOW_AD_REMAINING_TIME = "showAdRemainingTime";
    public static final String VALUE_SHOW_NUMBER_OF_REMAINING_ADS = "showNumberOfRemainingAds";

    private Boolean clientOnlyTracking;
    private Boolean showAdBreakRemainingTime;
    private Boolean showAdRemainingTime;
    private Boolean showNumberOfRemainingAds;


    public ClientOptions(XmlPullParser xpp)
    {
        super(xpp);
    }

    /**
     * Builds an instance for a missing ClientOptions element. The parser goes to the constructor
     * but parse is not called, and the defaults are false for the three show flags and true for
     * clientOnlyTracking.
     */
    public static ClientOptions createWithDefaultValues(XmlPullParser xpp)
    {
        final ClientOptions options = new ClientOptions(xpp);

        options.showAdRemainingTime = false;
        options.showAdBreakRemainingTime = false;
        options.showNumberOfRemainingAds = false;
        options.clientOnlyTracking = true;

        return options;
    }

    public Boolean getClientOnlyTracking()
    {
        return clientOnlyTracking;
    }

    public Boolean getShowAdBreakRemainingTime()
    {
        return showAdBreakRemainingTime;
    }

    public Boolean getShowAdRemainingTime()
    {
        return showAdRemainingTime;
    }

    public Boolean getShowNumberOfRemainingAds()
    {
        return showNumberOfRemainingAds;
    }

    @Override
    public void parse()
            throws XmlPullParserException
    {
        int evt = getNextElementEvent();
        while (evt == XmlPullParser.START_TAG)
        {
            final String elementName = xpp.getName();

            // Child names are matched case-sensitively against the VALUE_ constants. A repeated
            // child is assigned again from getElement, and the current Boolean value passed in
            // fixes the result type.
            switch (elementName)
            {
                case VALUE_CLIENT_ONLY_TRACKING:
                    clientOnlyTracking = getElement(VALUE_CLIENT_ONLY_TRACKING, clientOnlyTracking);
                    break;

                case VALUE_SHOW_AD_BREAK_REMAINING_TIME:
                    showAdBreakRemainingTime = getElement(VALUE_SHOW_AD_BREAK_REMAINING_TIME,
                            showAdBreakRemainingTime);
                    break;

                case VALUE_SHOW_AD_REMAINING_TIME:
                    showAdRemainingTime = getElement(VALUE_SHOW_AD_REMAINING_TIME,
                            showAdRemainingTime);
                    break;

                case VALUE_SHOW_NUMBER_OF_REMAINING_ADS:
                    showNumberOfRemainingAds = getElement(VALUE_SHOW_NUMBER_OF_REMAINING_ADS,
                            showNumberOfRemainingAds);
                    break;
                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            evt = getNextElementEvent();
        }

        // These defaults must match createWithDefaultValues: false for the three show flags, true
        // for clientOnlyTracking. Keep the two in step so that a parsed element and a
        // default-built instance agree.
        showAdRemainingTime = verifyNotNullOrDefault(showAdRemainingTime, false);
        showAdBreakRemainingTime = verifyNotNullOrDefault(showAdBreakRemainingTime, false);
        showNumberOfRemainingAds = verifyNotNullOrDefault(showNumberOfRemainingAds, false);
        clientOnlyTracking = verifyNotNullOrDefault(clientOnlyTracking, true);

        final String streamName = "ClientOptions";

        // evt is the event that ended the child loop.
        finish(evt, streamName);
    }
}
