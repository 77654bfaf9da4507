/*
 * Holds four Boolean client flags read from child elements. parse loops over sibling start tags,
 * fills the matching field through getElement and sends unknown names to processUnexpectedElement.
 * It then replaces any flag still null with a default before passing the final event to finish.
 * createWithDefaultValues builds an instance without parsing and carries the same defaults: the
 * three show flags false and clientOnlyTracking true.
 */
package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("WeakerAccess")
public class ClientOptions extends XppBase {
    public static final  String  TAG                           = "ClientOptions";
    // values
    static final         String  VALUE_SHOW_AD_REMAINING_TIME  = "showAdRemainingTime";
    static final         String  VALUE_SHOW_AD_BREAK_REMAINING_TIME  = "showAdBreakRemainingTime";
    static final         String  VALUE_CLIENT_ONLY_TRACKING    = "clientOnlyTracking";
    static final         String  VALUE_SHOW_NUMBER_OF_REMAINING_ADS = "showNumberOfRemainingAds";
    // local
    private              Boolean showAdRemainingTime;
    private              Boolean showAdBreakRemainingTime;
    private              Boolean clientOnlyTracking;
    private              Boolean showNumberOfRemainingAds;

    public ClientOptions(final XmlPullParser xpp) {
        super(xpp);
    }

    /**
     * Use this when there is no options element to parse. Its values match the fallbacks at the
     * end of parse, so a changed default must be changed in both places to keep the two paths in
     * agreement.
     */
    public static ClientOptions createWithDefaultValues(final XmlPullParser xpp) {
        final ClientOptions ret = new ClientOptions(xpp);

        ret.showAdRemainingTime = false;
        ret.showAdBreakRemainingTime = false;
        ret.showNumberOfRemainingAds = false;
        ret.clientOnlyTracking = true;

        return ret;
    }

    public Boolean getClientOnlyTracking() {
        return clientOnlyTracking;
    }

    public Boolean getShowAdBreakRemainingTime() {
        return showAdBreakRemainingTime;
    }

    public Boolean getShowAdRemainingTime() {
        return showAdRemainingTime;
    }

    public Boolean getShowNumberOfRemainingAds() {
        return showNumberOfRemainingAds;
    }

    @Override
    public void parse() throws XmlPullParserException {
        int event = getNextElementEvent();

        // Stops at the first event that is not a start tag, and that event is later handed to
        // finish.
        while (event == XmlPullParser.START_TAG) {
            switch (xpp.getName()) {
                case VALUE_SHOW_AD_REMAINING_TIME:
                    showAdRemainingTime = getElement(VALUE_SHOW_AD_REMAINING_TIME, showAdRemainingTime);
                    break;
                case VALUE_SHOW_AD_BREAK_REMAINING_TIME:
                    showAdBreakRemainingTime = getElement(VALUE_SHOW_AD_BREAK_REMAINING_TIME, showAdBreakRemainingTime);
                    break;
                case VALUE_SHOW_NUMBER_OF_REMAINING_ADS:
                    showNumberOfRemainingAds = getElement(VALUE_SHOW_NUMBER_OF_REMAINING_ADS, showNumberOfRemainingAds);
                    break;
                case VALUE_CLIENT_ONLY_TRACKING:
                    clientOnlyTracking = getElement(VALUE_CLIENT_ONLY_TRACKING, clientOnlyTracking);
                    break;
                default:
                    processUnexpectedElement(xpp.getName());
                    break;
            }
            event = getNextElementEvent();
        }

        // Fallbacks are applied after the loop so that a flag whose element never appeared does
        // not stay null. For example, with no clientOnlyTracking child the flag ends as true,
        // while the show flags end as false.
        showAdRemainingTime = verifyNotNullOrDefault(showAdRemainingTime, false);
        showAdBreakRemainingTime = verifyNotNullOrDefault(showAdBreakRemainingTime, false);
        showNumberOfRemainingAds = verifyNotNullOrDefault(showNumberOfRemainingAds, false);
        clientOnlyTracking = verifyNotNullOrDefault(clientOnlyTracking, true);

        finish(event, TAG);
    }
}
