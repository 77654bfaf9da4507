package com.brightcove.iabparser.ssai;

import com.brightcove.iabparser.impl.XppBase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML data model class to parse a Player tag from a Unicorn Response.  A player tag contains
 * player specific settings/options.
 */
public class Player extends XppBase
{
    /**
     * Model of a Player element with optional TimingData and ClientOptions children.
     */
    public static final String TAG = "Player";

    private ClientOptions clientOptions;
    private TimingData timingData;

    public Player(XmlPullParser xpp)
    {
        super(xpp);
    }

    /**
     * Returns the {@link ClientOptions} object as parsed from XML data.
     * <p>
     * Returns a <b>default</b> instance <b>only</b> when the XML input data is missing this
     * optional tag. When default options are instantiated, all config data are set to {@code false}
     * except <b>clientOnlyTracking</b> is set to {@code true}.
     *
     * @see ClientOptions#createWithDefaultValues(XmlPullParser)
     */
    public ClientOptions getClientOptions()
    {
        return clientOptions;
    }

    public TimingData getTimingData()
    {
        return timingData;
    }

    @Override
    public void parse()
            throws XmlPullParserException
    {
        // Reads children until the first non-start-tag event, which finish needs. Unknown names go
        // to processUnexpectedElement.
        int evt = getNextElementEvent();
        while (evt == XmlPullParser.START_TAG)
        {
            final String elementName = xpp.getName();

            switch (elementName)
            {
                case TimingData.TAG:
                    timingData = getElement(elementName, TimingData.class, timingData);
                    break;

                case ClientOptions.TAG:
                    clientOptions = getElement(elementName, ClientOptions.class, clientOptions);
                    break;

                default:
                    processUnexpectedElement(elementName);
                    break;
            }
            evt = getNextElementEvent();
        }

        // The default is created only after the loop, so a parsed ClientOptions is kept.
        // getClientOptions is non-null after parse, whereas getTimingData stays null when its
        // element is absent.
        if (clientOptions == null)
        {
            clientOptions = ClientOptions.createWithDefaultValues(xpp);
        }

        final String streamName = "Player";

        finish(evt, streamName);
    }
}
