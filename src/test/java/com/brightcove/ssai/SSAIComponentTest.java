/*
 * Component tests of SSAIComponent on a real player view, against a local JDK HttpServer. The
 * server serves the VMAP fixture with its stream links pointed back at itself, minimal playlists,
 * and a VMAP with no breaks. Each test passes a video or VMAP text to processVideo and then waits
 * on recorded events: adDataReady carries the timeline, didSelectSource the chosen source, and
 * error a message. Playback advances by idling Robolectric's main looper.
 */
package com.brightcove.ssai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brightcove.iabparser.vmap.VMAPTest;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.VideoParser;
import com.brightcove.player.event.Event;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.timeline.Timeline;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SSAIComponentTest {

    private HttpServer server;
    private BrightcoveExoPlayerVideoView view;
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 binds a free port, and base() reads the port that was chosen, so the URLs are
        // known only after create.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The player loads the stream it plays: the streams are served here too.
        serve("/vmap", VMAPTest.resource("/ssai/vmap.xml").replace("http://stream.test", base()));
        // HttpServer matches contexts by path prefix, so /stitched also answers the fixture's
        // /stitched/master.m3u8. /plain.m3u8 wins over /plain because it is the longer prefix.
        serve("/stitched", "#EXTM3U\n");
        serve("/plain.m3u8", "#EXTM3U\n");
        // A VMAP with no breaks and no extensions, and so no stitched content URI.
        serve("/plain", "<vmap:VMAP xmlns:vmap=\"v\" version=\"1.0\"></vmap:VMAP>");
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BrightcoveExoPlayerVideoView(activity);
        activity.setContentView(view);
        // Listening on "*" records every emitted event in order; await and types read from this
        // list.
        view.getEventEmitter().on("*", events::add);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, String document) {
        // Every request gets the same body, with status 200 and its exact length, and then the
        // stream is closed.
        server.createContext(path, exchange -> {
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Video video(String vmapPath) throws Exception {
        // A null path leaves out the vmap field, which gives a source without a VMAP.
        String vmap = vmapPath == null ? "" : ", \"vmap\": \"" + base() + vmapPath + "\"";
        return VideoParser.buildVideoFromJSON(new JSONObject("{\"id\": \"v1\", \"duration\": 180000, \"sources\": [{"
                + "\"src\": \"" + base() + "/plain.m3u8\", \"type\": \"application/x-mpegURL\"" + vmap + "}]}"),
                view.getEventEmitter());
    }

    private Event await(String type) throws InterruptedException {
        // Runs up to 500 rounds. Each round runs the pending main-looper tasks and returns the
        // earliest recorded event of the type. If there is none, it sleeps 10 ms so the server
        // threads can answer, which allows about 5 s of sleep before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Event event : events) {
                if (event.getType().equals(type)) {
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " in " + events);
    }

    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (Event event : events) {
            types.add(event.getType());
        }
        return types;
    }

    @Test
    public void theVmapOfTheSourceGivesTheTimelineAndThePlayerEmitsTheAdBreaks() throws Exception {
        Video video = video("/vmap");
        new SSAIComponent(view.getContext(), view).processVideo(video);

        Timeline timeline = (Timeline) await("adDataReady").properties.get("vmapTimeline");
        assertEquals(180_000L, timeline.getContentLength());
        assertEquals(215_000L, timeline.getTotalLength());
        List<AdPod> pods = timeline.getAdPods();
        assertEquals(2, pods.size());
        // Pods sit at absolute stream positions. The preroll runs from 0 to 15 s. The midroll
        // starts at 75 s, its 60 s content offset plus the 15 s preroll, and runs to 95 s.
        assertEquals(0L, pods.get(0).getAbsoluteStartPosition());
        assertEquals(15_000L, pods.get(0).getDuration());
        assertEquals(75_000L, pods.get(1).getAbsoluteStartPosition());
        assertEquals(20_000L, pods.get(1).getDuration());
        assertEquals("First midroll spot", pods.get(1).getAdAt(76_000L).getTitle());
        // Absolute 100 s minus both pods, 15 s and 20 s, is content 65 s. Absolute 80 s is 5 s
        // into the midroll, so an ad plays there but not at 100 s.
        assertEquals(65_000L, timeline.getContentPlayheadPosition(100_000L));
        assertEquals(5_000L, timeline.getRelativePlayheadPosition(80_000L));
        assertEquals(100_000L, timeline.getAbsolutePlayheadPosition(65_000L));
        assertTrue(timeline.isPlayingAd(80_000L));
        assertFalse(timeline.isPlayingAd(100_000L));

        // The view plays the stitched stream of the VMAP, as long as the timeline.
        assertSame(video, view.getCurrentVideo());
        assertEquals(base() + "/stitched/master.m3u8",
                video.getSourceCollections().values().iterator().next().getSources().iterator().next().getUrl());
        // The view's duration is the timeline's total length, 215 s, not the 180 s from the
        // video's JSON.
        assertEquals(215_000, view.getDuration());
        assertEquals(base() + "/thumbs.vtt", video.getPreviewThumbnailSources().get(0).getUri().toString());

        // Clearing first means the ad events checked below come from playback alone.
        events.clear();
        view.start();
        // Two seconds of looper time let playback begin, by which point the preroll's ad-pre ad
        // must have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(types().toString(), types().contains("adBreakStarted"));
        Event adStarted = await("adStarted");
        assertEquals("ad-pre", adStarted.properties.get("adId"));

        // Another 15 s, the length of the preroll, must end the break and report the return to
        // content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(types().toString(), types().contains("adBreakCompleted"));
        assertTrue(types().contains("willResumeContent") || types().contains("endAdBreak"));
    }

    @Test
    public void anOnDemandStreamPlaysItsStitchedSourceAndThenGivesBackThePlayersSelector() throws Exception {
        // The player's own selector would take the first source, which has no VMAP.
        Video video = VideoParser.buildVideoFromJSON(new JSONObject("{\"id\": \"v1\", \"duration\": 180000, \"sources\": ["
                + "{\"src\": \"" + base() + "/plain.m3u8\", \"type\": \"application/x-mpegURL\"}, "
                + "{\"src\": \"" + base() + "/plain.m3u8\", \"type\": \"application/x-mpegURL\", \"vmap\": \"" + base() + "/vmap\"}]}"),
                view.getEventEmitter());
        // Kept so the test can check that the component puts back the player's selector once its
        // own selector has chosen the stitched stream.
        SourceSelector original = view.getSourceController().getSourceSelector();
        new SSAIComponent(view.getContext(), view).processVideo(video);

        Source selected = (Source) await("didSelectSource").properties.get("source");
        assertEquals(base() + "/stitched/master.m3u8", selected.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(original, view.getSourceController().getSourceSelector());
    }

    @Test
    public void aVmapWithoutTheStitchedStreamOrASourceWithoutVmapEndsInAnError() throws Exception {
        SSAIComponent component = new SSAIComponent(view.getContext(), view);
        // The VMAP loads but has no stitched content URI, so processing ends in an error that
        // names it.
        component.processVideo(video("/plain"));
        String message = String.valueOf(await("error").properties.get("errorMessage"));
        assertTrue(message, message.contains("content URI"));

        events.clear();
        // With no vmap on the only source, no source is chosen and adDataReady never fires.
        component.processVideo(video(null));
        message = String.valueOf(await("error").properties.get("errorMessage"));
        assertTrue(message, message.contains("No suitable source"));
        assertFalse(types().contains("adDataReady"));
    }

    @Test
    public void aVmapDocumentGivenAsTextWithoutTheStitchedStreamEndsInAnError() throws Exception {
        // processVideo also takes VMAP text directly; with no stitched content URI it fails with
        // the same error.
        new SSAIComponent(view.getContext(), view).processVideo("<vmap:VMAP xmlns:vmap=\"v\" version=\"1.0\"></vmap:VMAP>");
        String message = String.valueOf(await("error").properties.get("errorMessage"));
        assertTrue(message, message.contains("content URI"));
        assertFalse(types().contains("adDataReady"));
    }
}
