/*
 * These tests run BrightcoveVideoPlayer against a real BrightcoveExoPlayerVideoView inside a
 * Robolectric activity. Playback advances only when the main looper's virtual clock is moved
 * forward. Setup records three things: every event the view's emitter fires, each state-change
 * callback, and each analytics event the player reports through its Callback. Assertions then read
 * the player's state, these records and the view's controllers side by side. The tests cover
 * server-side stitched ad breaks, choosing and toggling the caption language, and skipping
 * client-side ad breaks that were already watched.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.app.Activity
import android.net.Uri
import android.os.Looper
import com.brightcove.iabparser.vmap.VMAPTest
import com.brightcove.player.edge.VideoParser
import com.brightcove.player.event.Event
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.brightcove.ssai.SSAIComponent
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.service.StandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrightcoveVideoPlayerTest {

    /**
     * Analytics events passed to trackVideoEvent, in the order they were reported. The ad test
     * compares this list exactly, so an extra or repeated event fails it.
     */
    private val tracked = mutableListOf<AnalyticsEvent>()
    /**
     * Counts onPlayerStateChanged calls. It is only checked to be above zero after the stitched
     * stream is processed.
     */
    private var stateChanges = 0
    /**
     * Every emitter event with its properties, filled by the "*" listener. The caption and seek
     * tests clear it so their checks see only events raised after that point.
     */
    private val events = mutableListOf<Event>()
    private lateinit var view: BrightcoveExoPlayerVideoView
    private lateinit var player: BrightcoveVideoPlayer

    @Before
    fun setUp() {
        // Runs before any test builds a stream URL from StandIn.server.
        StandIn.join()
        // setup() moves the activity through to resumed and visible before the video view is
        // placed in it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = BrightcoveExoPlayerVideoView(activity)
        activity.setContentView(view)
        // The listener is registered before the player is built, so events raised while the player
        // is being set up are recorded too.
        view.eventEmitter.on("*") { events.add(it) }
        // The callback fixes the duration at 180 000 ms, supplies no analytics bundles, allows DVR
        // and reports fullscreen.
        player = BrightcoveVideoPlayer(view, object : BrightcoveVideoPlayer.Callback {
            override val duration: Int get() = 180_000
            override val analytics: List<AnalyticsBundle> get() = emptyList()
            override val analyticsV2: List<AnalyticsBundle> get() = emptyList()
            override fun onPlayerStateChanged() { stateChanges++ }
            override fun trackPause() {}
            override fun trackUnpause() {}
            override fun trackVideoEvent(event: AnalyticsEvent) { tracked.add(event) }
            override fun isDvrDisabled() = false
            override fun isFullscreen() = true
        })
        player.setStreamType(BrightcoveVideoPlayer.StreamType.VIDEO_ON_DEMAND)
    }

    /**
     * Runs every main-looper task due within ms of virtual time. Player timers and progress events
     * only fire through this.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Event type names in the order they arrived.
     */
    private fun types() = events.map { it.type }

    @Test
    fun stitchedAdBreaksMakeThePlayerAnAdAndItsPositionsStayInTheContent() {
        // The VMAP resource's stream host is rewritten to the StandIn server's /streams path, so
        // the stitched stream loads from that server.
        SSAIComponent(view.context, view).processVideo(VMAPTest.resource("/ssai/vmap.xml").replace("http://stream.test", StandIn.server.url() + "/streams"))
        assertTrue(types().contains("adDataReady"))
        assertTrue(stateChanges > 0)

        player.start()
        // Two seconds in, playback is inside the 15 s preroll.
        idle(2_000)
        assertTrue(player.isAd)
        assertTrue(player.isPlaying())
        assertTrue(player.isPlayingAd())
        // Exactly one ad-start event so far, with no ad end.
        assertEquals(listOf(AnalyticsEvent.VIDEO_AD_STARTED), tracked)

        // Over these further 16 s the break ends, so the player leaves ad mode and reports the end
        // exactly once.
        idle(16_000)
        assertFalse(player.isAd)
        assertFalse(player.isPlayingAd())
        assertEquals(listOf(AnalyticsEvent.VIDEO_AD_STARTED, AnalyticsEvent.VIDEO_AD_ENDED), tracked)
        // 18 s into the stitched stream is 3 s into the content, after the 15 s preroll.
        assertEquals(3_000, player.getCurrentRelativePosition())
    }

    @Test
    fun thePreferredCaptionLanguageIsChosenOnPlayAndCaptionsToggleOffAndBackToEnglish() {
        // Sets a profile and stores fr-CA as the preferred caption language before any video is
        // added.
        CommonGlobal.preference().currentProfileId = "profile-1"
        CommonGlobal.preference().setSelectedCCLanguage("fr-CA")
        // The three tracks are "en" captions, "fr-CA" captions and "EN" subtitles. The preferred
        // fr-CA track is the one expected when playback starts.
        view.add(VideoParser.buildVideoFromJSON(JSONObject("""{"id": "v1", "duration": 600000,
            "sources": [{"src": "${StandIn.server.url()}/streams/v1.m3u8", "type": "application/x-mpegURL"}],
            "text_tracks": [{"src": "http://stream.test/v1.en.vtt", "srclang": "en", "kind": "captions"},
                {"src": "http://stream.test/v1.fr.vtt", "srclang": "fr-CA", "kind": "captions"},
                {"src": "http://stream.test/v1.en2.vtt", "srclang": "EN", "kind": "subtitles"}]}"""), view.eventEmitter))

        player.start()
        idle(100)
        assertTrue(player.hasCaptions())
        assertTrue(player.isCaptionsActive())
        // The chosen locale and the captionUri of the last selectClosedCaptionTrack event must
        // both point at the fr-CA track.
        assertEquals("fr-CA", view.closedCaptioningController.localeCode)
        assertEquals(Uri.parse("http://stream.test/v1.fr.vtt"),
            events.last { it.type == "selectClosedCaptionTrack" }.properties["captionUri"])

        // Cleared so that single() below sees only the toggle event from turning captions off.
        events.clear()
        player.onCommandSetCaptioningEnabled(false)
        assertFalse(player.isCaptionsActive())
        // Turning captions off also clears the stored language to an empty string.
        assertEquals("", CommonGlobal.preference().selectedCCLanguage)
        assertEquals(false, events.single { it.type == "toggleClosedCaptions" }.properties["captionsTurnedOn"])

        // With no language stored, turning captions on selects "en" and stores "en" as the new
        // preference.
        player.onCommandSetCaptioningEnabled(true)
        assertEquals("en", view.closedCaptioningController.localeCode)
        assertEquals("en", CommonGlobal.preference().selectedCCLanguage)
        assertEquals(true, events.last { it.type == "toggleClosedCaptions" }.properties["captionsTurnedOn"])
    }

    @Test
    fun turningCaptionsOnSelectsTheFirstEnglishTrackOnly() {
        CommonGlobal.preference().currentProfileId = "profile-1"
        // An empty stored language leaves no preference for turning captions on to follow.
        CommonGlobal.preference().setSelectedCCLanguage("")
        view.add(VideoParser.buildVideoFromJSON(JSONObject("""{"id": "v3", "duration": 600000,
            "sources": [{"src": "${StandIn.server.url()}/streams/v3.m3u8", "type": "application/x-mpegURL"}],
            "text_tracks": [{"src": "http://stream.test/v3.en.vtt", "srclang": "en", "kind": "captions"},
                {"src": "http://stream.test/v3.en-gb.vtt", "srclang": "en-GB", "kind": "captions"}]}"""), view.eventEmitter))
        player.start()
        idle(100)

        events.clear()
        // Exactly one selectClosedCaptionTrack event must follow, for the "en" track. The en-GB
        // track is not selected as well.
        player.onCommandSetCaptioningEnabled(true)
        assertEquals("en", view.closedCaptioningController.localeCode)
        assertEquals(listOf(Uri.parse("http://stream.test/v3.en.vtt")),
            events.filter { it.type == "selectClosedCaptionTrack" }.map { it.properties["captionUri"] })
    }

    @Test
    fun aWatchedAdBreakIsSkippedWhenPlaybackReachesItAndJumpingOverItSuppressesAds() {
        // This video has no ad data of its own; its breaks come only from the cue points set next.
        view.add(VideoParser.buildVideoFromJSON(JSONObject("""{"id": "v2", "duration": 600000,
            "sources": [{"src": "${StandIn.server.url()}/streams/v2.m3u8", "type": "application/x-mpegURL"}]}"""), view.eventEmitter))
        // Breaks at 0, 60 s and 300 s into the content.
        player.setCuePoints(listOf(0, 60_000, 300_000))
        // The latest unwatched break at or before the position is marked watched: 60 s, then the preroll.
        assertEquals(60_000, player.watchedAdBreakAtPosition(70_000))
        assertEquals(0, player.watchedAdBreakAtPosition(70_000))

        // Starting 600 ms before the 60 s break, which is already marked watched, playback reaches
        // it within the 600 ms idled below.
        player.seekTo(59_400)
        player.start()
        idle(600)
        // The progress event at the played break moves past it with the break's ads off.
        assertEquals(61_000L, events.last { it.type == "didSeekTo" }.properties["seekPositionLong"])
        // Ads stay disabled after the break is skipped.
        assertTrue(view.playbackController.isAdsDisabled)

        // Seeking to 250 s, short of the 300 s break, leaves ads enabled. Seeking back to 10 s,
        // between the two watched breaks, disables them again.
        player.seekTo(250_000)
        assertFalse(view.playbackController.isAdsDisabled)
        player.seekTo(10_000)
        assertTrue(view.playbackController.isAdsDisabled)
    }
}
