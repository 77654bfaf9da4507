package com.brightcove.iabparser.vast;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A tracking URI for one event of a creative, with the progress offset for "progress" events.
 */
public class Tracking extends BaseResource {

    public static final String TAG = "Tracking";

    /**
     * The events the SDK maps; any other event name is {@code UNSUPPORTED}.
     */
    public enum Type {
        UNSUPPORTED,
        CREATIVE_VIEW,
        START,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETE,
        PROGRESS,
        PAUSE,
        RESUME,
        SKIP,
        FULLSCREEN,
        EXIT_FULLSCREEN;

        /**
         * Maps a camel-case event name such as "firstQuartile" to its constant.
         */
        public static Type fromString(String event) {
            if (event == null) {
                return UNSUPPORTED;
            }
            String name = event.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US);
            for (Type type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
            return UNSUPPORTED;
        }
    }

    private String event;
    private String offset;
    private long offsetUs = -1L;

    public Tracking(XmlPullParser xpp) {
        super(xpp);
    }

    public String getEvent() {
        return event;
    }

    public Type getEventAsEnum() {
        return Type.fromString(event);
    }

    public String getOffset() {
        return offset;
    }

    /**
     * @return The offset in microseconds, or -1 when there is none or it is not a time.
     */
    public long getOffsetUs() {
        return offsetUs;
    }

    @Override
    public String getElementName() {
        return TAG;
    }

    @Override
    public final void parse() throws XmlPullParserException {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            final String name = xpp.getAttributeName(i);
            if (name.equals("event")) {
                event = xpp.getAttributeValue(i);
            } else if (name.equals("offset")) {
                offset = xpp.getAttributeValue(i);
            } else {
                processUnexpectedAttribute(name);
            }
        }
        if (offset != null && !offset.endsWith("%")) {
            offsetUs = validateDurationUs(TAG, "offset", offset);
        }
        super.parse();
    }
}
