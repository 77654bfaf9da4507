/*
 * Describes a requested screen change, built by static factories that pick the target Screen, a
 * flag bitmask and, optionally, a page URL, show id or extras Bundle. fromContentLink and
 * fromMediaItem map content types to screens. createShare also sends a Google Analytics social hit
 * before returning an external-link event. Receivers test bits with getShouldSendCLosed and
 * getShowPage, and getContentId and getPath resolve ids and paths by preferring the fields over
 * the extras bundle.
 */
package nz.co.obretor.ondemand.events;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.model.ShareType;
import nz.co.obretor.ondemand.play.model.AnalyticsBundle;
import nz.co.obretor.ondemand.play.model.BaseAnalyticsBundle;
import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.GoogleAnalyticsBundle;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.embedded.Channel;
import nz.co.obretor.ondemand.play.model.embedded.Programme;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem;
import nz.co.obretor.ondemand.play.utility.Segment;
import nz.co.obretor.ondemand.tv.R;

public final class NavigateEvent {
    /**
     * Free-form payload; getContentId and getPath fall back to its "key.contentId" and "key.path"
     * entries, and createShare replaces it with a bundle holding "extra_url".
     */
    public Bundle extras = new Bundle();
    public final Screen from;
    public String pageUrl;
    /**
     * Defaults to empty so that getContentId can test isEmpty; fromMediaItem sets it for shows and
     * live channels.
     */
    public String sshowId = "";
    public final Screen to;
    /**
     * Bitmask: bit 2 is read by getShowPage and bit 8 by getShouldSendCLosed; most factories set
     * 1, and createBack sets 4.
     */
    public int flags;

    public enum Screen {
        LOGIN_REGISTER,
        REGISTER,
        REGISTER_ERROR_EMAIL_ALLOCATED,
        REGISTER_ERROR_EMAIL_UNAVAILABLE,
        REGISTER_ERROR,
        REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END,
        REGISTER_CONFIRMATION_RESEND_FOR_REGISTER,
        LOGIN,
        LOGIN_GRACE_PERIOD_ENDED,
        FORGOT_PASSWORD,
        REGISTRATION_NEED_HELP,
        LOGIN_NEED_HELP,
        HOME,
        PAGE,
        CATEGORY,
        RECENT,
        HELP,
        SEARCH,
        SHOW,
        SEARCH_RESULT,
        VIDEO,
        LIVE_VIDEO,
        LIVE_CHANNEL,
        SPLASH,
        SETTINGS,
        PROFILES,
        MANAGE_PROFILES,
        UPDATE_PROFILE,
        EXTERNAL_LINK,
        WATCHLIST_BELT,
        OTHER_BELT
    }

    /**
     * Used only by createBack; neither a target nor an origin screen is set.
     */
    private NavigateEvent(int flags) {
        this.flags = flags;
        this.to = null;
        this.from = null;
    }

    private NavigateEvent(int flags, String showId, String pageUrl, Screen to, Screen from) {
        this.flags = flags;
        this.sshowId = showId;
        this.pageUrl = pageUrl;
        this.to = to;
        this.from = from;
    }

    private NavigateEvent(int flags, String pageUrl, Screen to, Screen from) {
        this.flags = flags;
        this.pageUrl = pageUrl;
        this.to = to;
        this.from = from;
    }

    private NavigateEvent(int flags, Screen to, Screen from) {
        this.flags = flags;
        this.to = to;
        this.from = from;
    }

    public static NavigateEvent create(int flags, Screen to, Screen from) {
        // the origin screen is not passed on
        return new NavigateEvent(flags, to, null);
    }

    public static NavigateEvent createBack() {
        // Flag 4 alone, with to and from both null.
        return new NavigateEvent(4);
    }

    public static NavigateEvent forScreen(Screen screen) {
        return new NavigateEvent(1, screen, null);
    }

    public static NavigateEvent forScreenWithUrl(Screen screen, String url) {
        return new NavigateEvent(1, url, screen, null);
    }

    public static NavigateEvent forScreens(Screen to, Screen from) {
        return new NavigateEvent(1, to, from);
    }

    public static NavigateEvent fromContentLink(ContentLink contentLink, Screen screen) {
        // When realize() yields no media item, the link itself becomes the URL of a PAGE event;
        // otherwise the item is mapped by fromMediaItem with no origin screen.
        BaseMediaItem realize = contentLink.realize();
        if (realize == null) {
            return new NavigateEvent(1, contentLink.getLink(), Screen.PAGE, null);
        }
        return fromMediaItem(realize, null);
    }

    public static NavigateEvent fromMediaItem(BaseMediaItem item, Screen from) {
        // HELP is the fallback for any item type not matched below.
        Screen screen = Screen.HELP;
        String pageUrl = "";
        String showId;
        if (item instanceof Show) {
            screen = Screen.SHOW;
            showId = ((Show) item).getShowId();
        } else if (!(item instanceof Programme) && !(item instanceof Channel)) {
            if (item instanceof ShowVideo) {
                screen = ((ShowVideo) item).isLive() ? Screen.LIVE_VIDEO : Screen.VIDEO;
            } else if (item instanceof CategoryItem) {
                screen = Screen.CATEGORY;
            }
            showId = "";
        } else {
            screen = Screen.LIVE_CHANNEL;
            showId = item.getId();
        }
        // The page URL stays empty, not null, when the item has no page or link, so getPath
        // returns "" instead of consulting extras.
        if (item.getPage() != null && item.getPage().getLink() != null) {
            pageUrl = item.getPage().getLink();
        }
        try {
            return new NavigateEvent(1, showId, pageUrl, screen, from);
        } catch (Exception e) {
            return new NavigateEvent(1, pageUrl, screen, from);
        }
    }

    public static NavigateEvent forSearchResult(String query) {
        return new NavigateEvent(1, query, Screen.SEARCH_RESULT, null);
    }

    public static NavigateEvent createShare(ShareType type, String targetUrl, List<AnalyticsBundle> bundles) {
        String network;
        String action;
        // Only Twitter and Facebook are handled; any other ShareType returns null without
        // tracking, so callers must check for null.
        switch (type) {
            case TWITTER:
                network = "Twitter";
                action = "tweet";
                break;
            case FACEBOOK:
                network = "Facebook";
                action = "share";
                break;
            default:
                return null;
        }
        Segment segment = Segment.Companion.getInstance();
        Context applicationContext = OnDemandApp.instance.getApplicationContext();
        // Report the share to Google Analytics when tracking is active
        if (segment.trackingEnabled && segment.tracker != null) {
            HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder().setNetwork(network).setAction(action)
                    .setTarget(targetUrl);
            AnalyticsBundle bundle = BaseAnalyticsBundle.Companion.findBundleByType(segment.bundleType, bundles);
            if (bundle instanceof GoogleAnalyticsBundle) {
                HashMap<Integer, String> customDimensions = new HashMap<>();
                customDimensions.put(segment.endpointDimension, applicationContext.getString(R.string.endpoint_detail));
                customDimensions.put(segment.serverTimeDimension,
                        Segment.simpleDateFormat.format(OnDemandApp.instance.getServerTime()));
                customDimensions.put(segment.sessionIdDimension, OnDemandApp.instance.preference.getSegmentSessionId());
                customDimensions.put(segment.extraDimension, segment.extraDimensionValue);
                // Bundle dimensions are merged last, so on an index collision they override the
                // four defaults above. For example, if the bundle sets the session-id index, its
                // value is sent instead of the stored session id.
                Map<Integer, String> dimensions = ((GoogleAnalyticsBundle) bundle).getDimensions();
                if (dimensions != null) {
                    customDimensions.putAll(dimensions);
                }
                for (Integer index : customDimensions.keySet()) {
                    builder.setCustomDimension(index, customDimensions.get(index));
                }
                Tracker tracker = segment.tracker;
                tracker.send(builder.build());
            }
        }
        // The external-link screen receives the network-specific share URL that the ShareType
        // builds from the target URL.
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", type.getUrl(targetUrl));
        NavigateEvent event = forScreen(Screen.EXTERNAL_LINK);
        event.extras = bundle;
        return event;
    }

    public NavigateEvent addFlag(int flag) {
        // Adds the bit only when it is not already fully set, so repeating a call does not carry
        // into another bit. Example: flags 1 with addFlag(8) gives 9, and a second addFlag(8)
        // leaves 9. Returns this for chaining.
        if ((this.flags & flag) != flag) {
            this.flags += flag;
        }
        return this;
    }

    public String getContentId() {
        // A non-empty show id takes precedence; otherwise the extras entry is used, defaulting to
        // an empty string.
        if (!this.sshowId.isEmpty()) {
            return this.sshowId;
        }
        Bundle bundle = this.extras;
        if (bundle != null) {
            return bundle.getString("key.contentId", "");
        }
        return "";
    }

    public String getPath() {
        String str = this.pageUrl;
        // An explicit page URL, even an empty one, wins over the "key.path" extra; the result is
        // null only when neither is set.
        if (str != null) {
            return str;
        }
        Bundle bundle = this.extras;
        if (bundle != null) {
            return bundle.getString("key.path");
        }
        return null;
    }

    public boolean getShouldSendCLosed() {
        return (this.flags & 8) == 8;
    }

    public boolean getShowPage() {
        return (this.flags & 2) == 2;
    }

    @Override
    public String toString() {
        // Shows the target screen, flags and page URL; the origin screen and extras are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("NavigateEvent:to=");
        Screen screen = this.to;
        sb.append(screen == null ? "null" : screen.name());
        sb.append(", flags=");
        sb.append(this.flags);
        sb.append(", page url=");
        String url = this.pageUrl;
        sb.append(url != null ? url : "null");
        return sb.toString();
    }
}
