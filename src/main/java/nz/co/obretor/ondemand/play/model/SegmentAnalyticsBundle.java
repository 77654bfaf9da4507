/*
 * Models one analytics bundle read by Gson, carrying an event name, a screen or page name and a
 * string property map, together with lookups that pick a bundle out of a mixed list of
 * AnalyticsBundle objects. The finders in the nested Companion filter first by runtime class and
 * by the type string inherited from BaseAnalyticsBundle, compared against the TYPE_ constants. The
 * static methods at the bottom forward to the single shared Companion instance. Each finder
 * returns the first match in list order, or null when nothing matches.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle;

import com.welveza.core4.extensions.CharSequenceUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

public final class SegmentAnalyticsBundle extends BaseAnalyticsBundle implements AnalyticsEventBundle {
    /**
     * Key name for a member id entry; nothing in this class puts it into properties, so callers
     * decide where it is used.
     */
    public static final String PROPERTY_MEMBER_ID = "memberID";

    /**
     * Event name values; findEventBundle compares the name it is given with a bundle's event
     * ignoring case, so passing EVENT_LOGIN_START also finds a bundle whose event is
     * "Login_Start".
     */
    public static final String EVENT_PROFILE_START = "profile_start";
    public static final String EVENT_PROFILE_SUCCESS = "profile_success";
    public static final String EVENT_PROFILE_DELETE = "profile_delete";
    public static final String EVENT_PROFILE_SWITCH = "profile_switch";
    public static final String EVENT_REGISTRATION_START = "registration_start";
    public static final String EVENT_REGISTRATION_SUCCESS = "registration_success";
    public static final String EVENT_ONBOARDING_SUCCESS = "onboarding_success";
    public static final String EVENT_ONBOARDING_DECLINED = "onboarding_declined";
    public static final String EVENT_RESEND_VERIFICATION_EMAIL = "resend_verification_email";
    public static final String EVENT_FOLLOW_LINK = "followContentLink";
    public static final String EVENT_LOGIN_START = "login_start";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_VOICE_COMMAND = "voice_command";
    public static final String EVENT_VIDEO_PAUSE = "pause";
    public static final String EVENT_SCRUB_MANUAL = "scrubManual";
    public static final String EVENT_SCRUB_AUTO = "scrubAuto";
    public static final String EVENT_JUMP_TO_LIVE = "gotoLive";
    public static final String EVENT_CLOSE_ADVERT = "close_advert";
    public static final String EVENT_PAUSE_ADVERT = "pause_advert";
    public static final String EVENT_MODULE_SCROLL = "scroll";
    public static final String EVENT_MODULE_SCROLL_JUMP_RIGHT = "scrollJumpRight";
    public static final String EVENT_MODULE_SCROLL_JUMP_LEFT = "scrollJumpLeft";
    public static final String EVENT_MODULE_SCROLL_END = "scrollToEnd";

    /**
     * Two more event name values, kept apart from the EVENT_ group but compared the same way when
     * passed to findEventBundle.
     */
    public static final String ITERABLE_MSG_SHOWN = "iterable_msg_shown";
    public static final String ITERABLE_MSG_REDIRECT = "iterable_msg_redirect";

    /**
     * Values of the bundle type string: findDefaultBundle accepts the screen or page type,
     * findEventBundle accepts only the track type.
     */
    public static final String TYPE_SEGMENT_SCREEN = "segment-screen";
    public static final String TYPE_SEGMENT_PAGE = "segment-page";
    public static final String TYPE_SEGMENT_TRACK = "segment-track";

    /**
     * Shared finder instance; the Companion constructor is private, so this field is the only way
     * to reach findBundleByType, which has no static wrapper.
     */
    public static final SegmentAnalyticsBundle.Companion Companion = new SegmentAnalyticsBundle.Companion();

    /**
     * Starts as the empty string rather than null, so a bundle with no event never matches a
     * non-empty requested name in findEventBundle.
     */
    @SerializedName("event")
    private String event = "";

    /**
     * Screen or page name; findDefaultBundle passes over screen and page bundles whose name is
     * null or empty.
     */
    @SerializedName("name")
    private String name;

    /**
     * String pairs read from the JSON key "properties"; null until set or deserialized.
     */
    @SerializedName("properties")
    private HashMap<String, String> properties;

    @Override
    public String getEvent() {
        return event;
    }

    public final String getName() {
        return name;
    }

    public final HashMap<String, String> getProperties() {
        return properties;
    }

    @Override
    public void setEvent(String event) {
        this.event = event;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    @SuppressWarnings("unused")
    public static final class Companion {
        private Companion() {
        }

        /**
         * A lone list element is returned straight away whenever it is a SegmentAnalyticsBundle,
         * without checking its type or name; otherwise the scan looks for the first screen or page
         * bundle with a non-empty name. Example: [track bundle] returns that track bundle, while
         * [track bundle, page bundle named "home"] skips the track bundle and returns the page
         * bundle. A null or empty list gives null.
         */
        public final SegmentAnalyticsBundle findDefaultBundle(List<? extends AnalyticsBundle> bundles) {
            if (bundles != null) {
                if (bundles.size() == 1 && bundles.get(0) instanceof SegmentAnalyticsBundle) {
                    return (SegmentAnalyticsBundle) bundles.get(0);
                }
                for (AnalyticsBundle bundle : bundles) {
                    if (bundle instanceof SegmentAnalyticsBundle) {
                        if (TYPE_SEGMENT_SCREEN.contentEquals(bundle.getType())
                                || TYPE_SEGMENT_PAGE.contentEquals(bundle.getType())) {
                            SegmentAnalyticsBundle analyticsBundle = (SegmentAnalyticsBundle) bundle;
                            if (CharSequenceUtil.isNotNullOrEmpty(analyticsBundle.getName())) {
                                return analyticsBundle;
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * A null list is treated as empty, so the result is null. Only track-type bundles are
         * compared, so a screen bundle whose event equals the requested name is ignored; the first
         * match in list order wins.
         */
        public final SegmentAnalyticsBundle findEventBundle(String event, List<? extends AnalyticsBundle> bundles) {
            if (bundles == null) {
                bundles = Collections.emptyList();
            }
            for (AnalyticsBundle bundle : bundles) {
                if (bundle instanceof SegmentAnalyticsBundle) {
                    if (TYPE_SEGMENT_TRACK.contentEquals(bundle.getType())) {
                        SegmentAnalyticsBundle analyticsBundle = (SegmentAnalyticsBundle) bundle;
                        // case-insensitive comparison of the event names
                        if (StringsKt.equals(event, analyticsBundle.getEvent(), true)) {
                            return analyticsBundle;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Returns the first element whose type equals the given type and that is a
         * SegmentAnalyticsBundle; an element of another class with a matching type is passed over
         * and the scan goes on. A null list yields null, and type is dereferenced for every
         * element, so it must not be null unless the list is empty.
         */
        public final SegmentAnalyticsBundle findBundleByType(String type, List<? extends AnalyticsBundle> bundles) {
            if (bundles == null) {
                bundles = Collections.emptyList();
            }
            for (AnalyticsBundle bundle : bundles) {
                if (type.contentEquals(bundle.getType())) {
                    if (bundle instanceof SegmentAnalyticsBundle) {
                        return (SegmentAnalyticsBundle) bundle;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Static shortcut that forwards to Companion.findDefaultBundle; findEventBundle below does the
     * same for its lookup.
     */
    public static final SegmentAnalyticsBundle findDefaultBundle(List<? extends AnalyticsBundle> bundles) {
        return Companion.findDefaultBundle(bundles);
    }

    public static final SegmentAnalyticsBundle findEventBundle(String event, List<? extends AnalyticsBundle> bundles) {
        return Companion.findEventBundle(event, bundles);
    }
}
