/*
 * Parses an Extensions element by reading child start tags in turn and routing each by name to a
 * typed field or list, until a non-start event arrives, which must be the Extensions end tag.
 * Single children land in nullable fields, while repeated ones are appended to lists that start
 * empty, so the list getters never return null. Unknown tags are handed to
 * processUnexpectedElement.
 */
package com.brightcove.iabparser.common;

import com.brightcove.iabparser.impl.XppBase;
import com.brightcove.iabparser.ssai.BrightcoveDebug;
import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.ssai.ContentImpressions;
import com.brightcove.iabparser.ssai.DynamicDeliverySSAI;
import com.brightcove.iabparser.ssai.Parameter;
import com.brightcove.iabparser.ssai.Player;
import com.brightcove.iabparser.ssai.ThumbnailURL;
import com.brightcove.iabparser.ssai.TimedText;
import com.brightcove.iabparser.ssai.TimedTextURL;
import com.brightcove.iabparser.ssai.UnicornOnce;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container for extensions
 */
public class Extensions extends XppBase {

    private BrightcoveDebug brightcoveDebug;
    /**
     * Shared by unicornOnce and Brightcove children: both UnicornOnce and DynamicDeliverySSAI are
     * stored here, so the two tags fill one slot.
     */
    private BrightcoveSSAI brightcoveSSAI;
    private ContentImpressions contentImpressions;
    private List<Extension> extensionList = new ArrayList<>();
    private Player player;
    private List<Parameter> requestParameters = new ArrayList<>();
    private List<TimedTextURL> timedTextURLList = new ArrayList<>();
    private List<TimedText> timedTextList = new ArrayList<>();
    private List<ThumbnailURL> thumbnailURLList = new ArrayList<>();

    public Extensions(XmlPullParser xpp) {
        super(xpp);
    }

    public BrightcoveDebug getBrightcoveDebug() {
        return brightcoveDebug;
    }

    public BrightcoveSSAI getBrightcoveSSAI() {
        return brightcoveSSAI;
    }

    public ContentImpressions getContentImpressions() {
        return contentImpressions;
    }

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    public Player getPlayer() {
        return player;
    }

    public List<Parameter> getRequestParameters() {
        return requestParameters;
    }

    public List<ThumbnailURL> getThumbnailURLList() {
        return thumbnailURLList;
    }

    public List<TimedText> getTimedTextList() {
        return timedTextList;
    }

    public List<TimedTextURL> getTimedTextURLList() {
        return timedTextURLList;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        // The first event after the opening tag decides the path: a start tag enters the loop,
        // anything else goes straight to the end check below.
        int event = getNextElementEvent();
        while (event == XmlPullParser.START_TAG) {
            String tag = xpp.getName();
            // Tag names compare case-sensitively with equals, so a child named extension or player
            // falls to the unexpected branch.
            if (tag.equals("unicornOnce")) {
                // would be single/once
                brightcoveSSAI = getElement("unicornOnce", UnicornOnce.class, brightcoveSSAI);
            } else if (tag.equals("Brightcove")) {
                // dynamic delivery mode
                brightcoveSSAI = getElement("Brightcove", DynamicDeliverySSAI.class, brightcoveSSAI);
            } else if (tag.equals("BrightcoveDebug")) {
                brightcoveDebug = getElement("BrightcoveDebug", BrightcoveDebug.class, brightcoveDebug);
            } else if (tag.equals("contentImpressions")) {
                contentImpressions = getElement("contentImpressions", ContentImpressions.class, contentImpressions);
            } else if (tag.equals("requestParameters")) {
                // The requestParameters tag is passed as the wrapper name and parameter as the
                // child name; the parsed children go into requestParameters.
                processWrappedElementList(tag, "parameter", Parameter.class, requestParameters);
            } else if (tag.equals("Extension")) {
                // Extension, timedTextURL and thumbnailURL children sit directly under Extensions,
                // so the current tag itself is the repeated name.
                processInlineElementList(tag, Extension.class, extensionList);
            } else if (tag.equals("timedTextURL")) {
                processInlineElementList(tag, TimedTextURL.class, timedTextURLList);
            } else if (tag.equals("thumbnailURL")) {
                processInlineElementList(tag, ThumbnailURL.class, thumbnailURLList);
            } else if (tag.equals("timedText")) {
                processWrappedElementList(tag, "item", TimedText.class, timedTextList);
            } else if ("Player".equals(tag)) {
                // The union is registered again for every Player tag, and always before
                // getElementUnion, which is given the same union name.
                registerUnionElements("Player", "ClientOptions", "TimingData");
                player = getElementUnion("Player", tag, Player.class);
            } else {
                processUnexpectedElement(tag);
            }
            // Fetched after every branch so the loop sees the next sibling or the closing tag.
            event = getNextElementEvent();
        }
        finish(event, "Extensions");
    }
}
