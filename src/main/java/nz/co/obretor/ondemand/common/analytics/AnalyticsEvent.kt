/*
 * Defines a closed set of analytics events as singleton objects, grouped by app area, each fixed
 * at construction with two read-only string names, v1 and v2. Callers pick an object and read
 * whichever name they need, and the objects hold no other state. Because the class is sealed, a
 * when over AnalyticsEvent can be checked for exhaustiveness.
 */
package nz.co.obretor.ondemand.common.analytics

/**
 * In many objects v1 and v2 hold the same text. Elsewhere v1 is camelCase or a bare word and v2 is
 * snake_case; for example, FOLLOW_PAGELINK gives followPageLink and click_page_link.
 */
sealed class AnalyticsEvent(val v1: String, val v2: String) {
    /** AUTH SECTION **/
    object LOGIN_START : AnalyticsEvent("login_start", "login_start")
    object LOGIN_SUCCESS : AnalyticsEvent("login_success", "login_success")
    object REGISTRATION_START : AnalyticsEvent("registration_start", "registration_start")
    object REGISTRATION_SUCCESS : AnalyticsEvent("registration_success", "registration_success")

    /** PROFILE SECTION**/
    object PROFILE_START : AnalyticsEvent("profile_start", "profile_start")
    object PROFILE_SUCCESS : AnalyticsEvent("profile_success", "profile_success")
    object PROFILE_DELETE : AnalyticsEvent("profile_delete", "profile_delete")
    object PROFILE_SWITCH : AnalyticsEvent("profile_switch", "profile_switch")
    object RESEND_VERIFICATION_EMAIL : AnalyticsEvent("resend_verification_email", "resend_verification_email")
    /**
     * Some objects, like this one, leave v1 empty and set only v2, and a few do the reverse.
     * Either name can therefore come back as an empty string, so looking up an event by name is
     * not one-to-one.
     */
    object ACCOUNT_DELETE : AnalyticsEvent("", "account_delete")

    /** ON BOARDING SECTION**/
    object ONBOARDING_SUCCESS : AnalyticsEvent("onboarding_success", "onboarding_success")
    object ONBOARDING_DECLINED : AnalyticsEvent("onboarding_declined", "onboarding_declined")

    /**
     * Only v1 is set here. MODULE_SCROLL_JUMP_LEFT, MODULE_SCROLL_JUMP_RIGHT and SCRUB_MANUAL are
     * the other objects with an empty v2.
     */
    object PROFILE_WATCH_LIVE : AnalyticsEvent("profileWatchLive", "")

    /** SEARCH SECTION**/
    object SEARCH_EXECUTE : AnalyticsEvent("search_execute", "search_execute")
    object SEARCH_ZERO_RESULTS : AnalyticsEvent("search_zero_results", "search_zero_results")
    object VOICE_COMMAND : AnalyticsEvent("voice_command", "voice_command")
    object FOLLOW_PAGELINK : AnalyticsEvent("followPageLink", "click_page_link")
    object FOLLOW_LINK : AnalyticsEvent("followContentLink", "click_content_link")
    object ITERABLE_MSG_REDIRECT : AnalyticsEvent("iterable_msg_redirect", "iterable_msg_redirect")
    object ITERABLE_MSG_SHOWN : AnalyticsEvent("iterable_msg_shown", "iterable_msg_shown")
    object MODULE_SCROLL : AnalyticsEvent("scroll", "scroll_belt")
    object MODULE_SCROLL_JUMP_LEFT : AnalyticsEvent("scrollJumpLeft", "")
    object MODULE_SCROLL_JUMP_RIGHT : AnalyticsEvent("scrollJumpRight", "")
    object MODULE_SCROLL_END : AnalyticsEvent("scrollToEnd", "scroll_belt_to_end")
    object MORE_LINK : AnalyticsEvent("moreLink", "click_more")
    object BACK_TO_TOP : AnalyticsEvent("BackToTop", "click_back_to_top")

    /** VIDEO SECTION **/
    object VIDEO_PLAY : AnalyticsEvent("play", "video_play")
    object VIDEO_ABANDON : AnalyticsEvent("abandon", "video_abandon")
    object VIDEO_PAUSE : AnalyticsEvent("pause", "video_pause")
    object VIDEO_UNPAUSE : AnalyticsEvent("unpause", "video_unpause")
    /**
     * The auto-play, auto-play cancel, manual scrub start and end, buffering and ad events below
     * all carry only a v2 name.
     */
    object VIDEO_AUTO_PLAY : AnalyticsEvent("", "video_auto_play")
    object VIDEO_CANCEL_AUTO_PLAY : AnalyticsEvent("", "video_auto_play_cancel")
    object SCRUB_JUMP : AnalyticsEvent("scrubJump", "video_scrub_jump")
    object SCRUB_DOUBLE_TAP : AnalyticsEvent("scrubDoubleTap", "video_scrub_double_tap")
    object SCRUB_AUTO : AnalyticsEvent("scrubAuto", "video_scrub_auto")
    /**
     * SCRUB_MANUAL has only a v1 name, while the two VIDEO_MANUAL_SCRUB objects that follow have
     * only v2 names.
     */
    object SCRUB_MANUAL : AnalyticsEvent("scrubManual", "")
    object VIDEO_MANUAL_SCRUB_STARTED : AnalyticsEvent("", "video_scrub_manual_started")
    object VIDEO_MANUAL_SCRUB_ENDED : AnalyticsEvent("", "video_scrub_manual_ended")
    object VIDEO_COMPLETE : AnalyticsEvent("completed", "video_complete")
    /**
     * The v1 values "on" and "off" are bare words, so they tell the two caption events apart only
     * within the captions context.
     */
    object VIDEO_CAPTIONS_ON : AnalyticsEvent("on", "click_captions_on")
    object VIDEO_CAPTIONS_OFF : AnalyticsEvent("off", "click_captions_off")
    object VIDEO_BUFFERING_STARTED : AnalyticsEvent("", "video_buffering_started")
    object VIDEO_BUFFERING_ENDED : AnalyticsEvent("", "video_buffering_ended")
    object VIDEO_AD_STARTED : AnalyticsEvent("", "video_ad_started")
    object VIDEO_AD_ENDED : AnalyticsEvent("", "video_ad_ended")

    /** ADVERT CONTROL SECTION **/
    object CLOSE_ADVERT : AnalyticsEvent("close_advert", "close_advert")
    object PAUSE_ADVERT : AnalyticsEvent("pause_advert", "pause_advert")

    /** LIVE SECTION **/
    object JUMP_TO_LIVE : AnalyticsEvent("gotoLive", "video_goto_live")
    object OPEN_PIP : AnalyticsEvent("openPIP", "video_open_pip")
    object CLOSE_PIP : AnalyticsEvent("closePIP", "video_close_pip")
}
