package nz.co.obretor.ondemand.common.analytics

/**
 * Defines customised properties used within the Analytics Manager.
 *
 * @property v1 The descriptive label used to label this analytics parameter.
 * @property v2 The tracking key, used when transmitting this parameter over the wire, or an empty string if this property will not be tracked.
 */
sealed class AnalyticsProperty(val v1: String, val v2: String) {
    /**
     * A general category for the event being logged
     */
    object EVENT_CATEGORY : nz.co.obretor.ondemand.common.analytics.AnalyticsProperty("eventCategory", "")
    /**
     * Firebase app ID (AOP Analytics Only)
     */
    object FIREBASE_APP_ID : AnalyticsProperty("firebaseAppInstanceID", "firebasesdk_app_instance_id")
    /**
     * Firebase session ID (AOP Analytics Only)
     */
    object FIREBASE_SESSION_ID : AnalyticsProperty("firebaseSessionID", "firebasesdk_session_id")
    /**
     * Shared state ID
     */
    object SESSION_ID : AnalyticsProperty("sessionID", "tvnz_session_id")
    /**
     * Client identity
     */
    object CLIENT_ID : AnalyticsProperty("clientID", "client_id")
    /**
     * Name of the screen we are on
     */
    object SCREEN_NAME : AnalyticsProperty("screenName", "screen_name")
    /**
     * Name of the component in the UI that was triggered by the user
     */
    object SOURCE_LOCATION : AnalyticsProperty("sourceLocation", "source_location")
    /**
     * Represents the context that the modal was triggered from (eg live, on demand)
     */
    object CONTROL_GROUP : AnalyticsProperty("controlGroup", "control_group")
    /**
     * Identifies this device as a smart watch
     */
    object SMART_WATCH : AnalyticsProperty("smartWatch", "smart_watch")
    /**
     * Flag to identify that a video playback has entered background
     */
    object AOP : AnalyticsProperty("aop", "")
    /**
     * Partner ID for iOS
     */
    object CONSUMER_ID : AnalyticsProperty("consumerID", "consumer_id")
    /**
     * Name of the show being viewed
     */
    object SHOW_NAME : AnalyticsProperty("showName", "show_name")
    /**
     * Id of the show being viewed
     */
    object SHOW_ID : AnalyticsProperty("showID", "show_id")
    /**
     * Id of the profile being used
     */
    object PROFILE_ID : AnalyticsProperty("", "profile_id")
    /**
     * Flag to identify the kid's onboarding experiment
     */
    object PROFILE_KIDS_SHORTCUT : AnalyticsProperty("addKidsShortcut", "add_kids_shortcut")
    /**
     * Name of the video being played
     */
    object VIDEO_NAME : AnalyticsProperty("videoName", "video_name")
    /**
     * Id of the video being played
     */
    object VIDEO_ID : AnalyticsProperty("videoID", "video_id")
    /**
     * Episode of the video being played
     */
    object VIDEO_EPISODE : AnalyticsProperty("videoEpisode", "video_episode")
    /**
     * Season of the video being played
     */
    object VIDEO_SEASON : AnalyticsProperty("videoSeason", "video_season")
    /**
     * Stream ID
     */
    object STREAM_ID : AnalyticsProperty("streamId", "stream_id")
    /**
     * Video presentation type (Main, Trailer etc)
     */
    object VIDEO_PRESENTATION_TYPE : AnalyticsProperty("videoPresentationType", "video_presentation_type")
    /**
     * Video stream type (Trailer, expired, live etc)
     */
    object VIDEO_STREAM_TYPE : AnalyticsProperty("videoStreamType", "video_stream_type")
    /**
     * Current playhead position of the video in seconds
     */
    object CURRENT_PLAYHEAD_SECONDS : AnalyticsProperty("currentPlayheadSeconds", "current_playhead_seconds")
    /**
     * Duration of the video in seconds as a string
     */
    object SIMULCAST_DURATION : AnalyticsProperty("simulcastDuration", "simulcast_duration")
    /**
     * The simulcast type (onAir, soonComing, onDemand)
     */
    object SIMULCAST_NAME : AnalyticsProperty("simulcastName", "simulcast_name")
    /**
     * Slot ID used for advertising campaigns
     */
    object SLOT_NAME : AnalyticsProperty("slotName", "slot_name")
    /**
     * Extra attribute added to trigger the current AOP event
     */
    object AVATAR : AnalyticsProperty("avatar", "")
    /**
     * Cast connect type
     */
    object CAST : AnalyticsProperty("cast", "cast")
    /**
     * Disable the current AOP event for permanent/temporary reasons
     */
    object EVENT_SCHEMA : AnalyticsProperty("eventSchema", "event_schema")

    /**
     * State of parental lock before change
     */
    object CTA : AnalyticsProperty("cta", "cta")
    /**
     * Wether closed captioning is enabled/disabled
     */
    object CAPTIONS_ENABLED : AnalyticsProperty("captionsEnabled", "captions_enabled")
    /**
     * Wether closed captioning is available for the video being watched
     */
    object CAPTIONS_AVAILABLE : AnalyticsProperty("captionsAvailable", "captions_available")

    /**
     * Parent/Kid profile type
     */
    object PROFILE_TYPE : AnalyticsProperty("profileType", "profile_type")

    /**
     * Path used to redirect within the app
     */
    object PATH : AnalyticsProperty("path", "path")

    /**
     * General endpoint (e.g /search)
     */
    object ENDPOINT : AnalyticsProperty("endpoint", "endpoint")

    /**
     * Specific detail about the endpoint (e.g p:query)
     */
    object ENDPOINT_DETAIL : AnalyticsProperty("endpointDetail", "endpoint_detail")

    /**
     * Artificial timestamp for each hit
     */
    object HIT_TIMESTAMP : AnalyticsProperty("hitTimestamp", "hit_timestamp")

    /**
     * Describes the API environment (e.g. mock, dev, stage etc)
     */
    object ENVIRONMENT : AnalyticsProperty("environment", "environment")

    /**
     * Member id !!!DO NOT LOG!!!
     */
    object MEMBER_ID : AnalyticsProperty("memberID", "member_id")

    /**
     * Flag to determine whether the user is logged in
     */
    object LOGGED_IN_STATUS : AnalyticsProperty("loggedInStatus", "logged_in_status")

    /**
     * Category of the content being viewed
     */
    object CATEGORY : AnalyticsProperty("category", "category")

    /**
     * Category of the content being viewed
     */
    object CATEGORY_NAME : AnalyticsProperty("categoryName", "category_name")

    /**
     * Type of layout of the page
     */
    object LAYOUT_TYPE  : AnalyticsProperty("layoutType", "layout_type")

    /**
     * Name of the current page
     */
    object PAGE_TYPE : AnalyticsProperty("pageType", "page_type")

    /**
     * Name/title of the module
     */
    object MODULE_NAME : AnalyticsProperty("moduleName", "module_name")

    /**
     * Position of the module (1,2,3,4 etc)
     */
    object MODULE_POSITION : AnalyticsProperty("modulePosition", "module_position")

    /**
     * Position of the item in the module (1,2,3,4 etc)
     */
    object ITEM_POSITION : AnalyticsProperty("itemPosition", "item_position")

    /**
     * Special parameter for search - contains the exact search term for calculating success metrics
     */
    object SITE_SEARCH_KEYWORD : AnalyticsProperty("", "site_search_keyword")

    /**
     * Special parameter for search - contains the exact search filter for calculating success metrics
     */
    object SEARCH_FILTER : AnalyticsProperty("", "search_filter")

    /**
     * Duration that the video has been playing within the session in seconds.
     */
    object DURATION : AnalyticsProperty("Duration", "duration")

    /**
     * Did the video start from an existing playhead position?
     */
    object RESUME : AnalyticsProperty("Resume", "resume")

    /**
     * Subclass, primarily used because we want an [UNKNOWN_PARAMETER] object that is data class (and therefore has .equals, .toString).
     * However, sealed subclasses must be nested inside of their sealed class.
     *
     * @property key The key used when transmitting this parameter over the wire. Spaces are replaced with underscores and it is lowercased to get the tracking key.
     */
    data class UNKNOWN_PARAMETER(val key: String) : AnalyticsProperty(key, key.replace(" ", "_").lowercase())

    companion object {

        /**
         * Given a string ([key] - such as "premium_status"), looks up the property associated with it.
         * If no associated property found, returns a new [UNKNOWN_PARAMETER] for the key.
         *
         * @param key The label used to look up the parameter with.
         * @return A valid [AnalyticsProperty] or the equivalent [UNKNOWN_PARAMETER].
         */
        fun findByKeyOrUnknown(key: String): AnalyticsProperty =
            findByKey(key) ?: UNKNOWN_PARAMETER(key)

        /**
         * Given a string ([key] - such as "premium_status"), looks up the property associated with it.
         * If no associated property found, returns null.
         *
         * @param key The label used to look up the parameter with.
         * @return A valid [AnalyticsProperty] or null
         */
        fun findByKey(key: String): AnalyticsProperty? =
            AnalyticsProperty::class.sealedSubclasses.mapNotNull { it.objectInstance }.find { it.v1 == key || it.v2 == key }
    }
}
