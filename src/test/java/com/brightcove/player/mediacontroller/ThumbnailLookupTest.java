/*
 * Tests how a thumbnail document built from a WebVTT track answers positions. Each track is
 * generated as text, parsed with WebVTTParser and mapped by a document creator. One test wraps the
 * default creator in the SSAI wrapper, with a timeline from the shared VMAP fixture, so lookups
 * take content positions. The other test uses the default creator alone.
 */
package com.brightcove.player.mediacontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.iabparser.vmap.VMAPTest;
import com.brightcove.player.captioning.WebVTTParser;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;
import com.brightcove.ssai.ui.SSAIThumbnailDocumentCreatorWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThumbnailLookupTest {

    /** A WebVTT track of cues of the given length from 0 to end, each naming frame-N.jpg. */
    private static ThumbnailDocument load(ThumbnailDocumentCreator creator, int cueMs, int endMs) throws Exception {
        StringBuilder vtt = new StringBuilder("WEBVTT\n\n");
        // Cue n starts at n*cueMs; with endMs a multiple of cueMs, as in both tests, the last cue
        // ends exactly at endMs.
        for (int start = 0, n = 0; start < endMs; start += cueMs, n++) {
            vtt.append(String.format(Locale.ROOT, "%s --> %s\nhttp://thumbs.test/frame-%d.jpg#xywh=0,0,160,90\n\n",
                    time(start), time(start + cueMs), n));
        }
        return new WebVTTMapper(creator).apply(WebVTTParser.parse(
                new ByteArrayInputStream(vtt.toString().getBytes(StandardCharsets.UTF_8)), "UTF-8"));
    }

    private static String time(int ms) {
        // Formats as 00:MM:SS.mmm, so 102_000 gives 00:01:42.000. The hour is fixed at 00, so
        // tracks must stay under an hour.
        return String.format(Locale.ROOT, "00:%02d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
    }

    @Test
    public void aContentPositionOfAStitchedStreamFindsTheFrameAfterTheAds() throws Exception {
        VMAP vmap = new VMAP(VMAPTest.resource("/ssai/vmap.xml"));
        vmap.parse();
        Timeline timeline = TimelineFactory.create(SSAIWrapper.createWithStaticTimeline(vmap,
                Video.createVideo("http://stream.test/stitched/master.m3u8")));
        ThumbnailDocument document = load(
                new SSAIThumbnailDocumentCreatorWrapper(new DefaultThumbnailDocumentCreator(), timeline), 10_000, 215_000);

        // Content 67 s plays at 102 s of the stitched stream (15 s preroll and a 20 s midroll before it),
        // content 0 at 15 s.
        TimedThumbnail thumbnail = document.get(67_000L);
        // With 10 s cues, 102 s falls in the cue from 100 s, which is number 10, and 15 s falls in
        // the cue from 10 s, which is number 1.
        assertEquals(100_000L, thumbnail.getStartTime());
        assertEquals("http://thumbs.test/frame-10.jpg#xywh=0,0,160,90", thumbnail.getThumbnailUri().toString());
        assertEquals("http://thumbs.test/frame-1.jpg#xywh=0,0,160,90", document.get(0L).getThumbnailUri().toString());
    }

    @Test
    public void aLongTrackIsCappedToFiftyEvenFramesAndPositionsOutsideItHaveNone() throws Exception {
        ThumbnailDocument document = load(new DefaultThumbnailDocumentCreator(), 1_000, 120_000);

        // The 120 one-second cues come back as 50 evenly spaced frames: 120_000 / 50 gives the
        // 2_400 ms each frame spans.
        assertEquals(50, document.getAll().size());
        TimedThumbnail middle = document.get(60_000L);
        assertEquals(2_400L, middle.getEndTime() - middle.getStartTime());
        assertEquals(0L, document.get(0L).getStartTime());
        // 130 s lies past the track's 120 s end, so the lookup gives the shared EMPTY instance.
        assertSame(TimedThumbnail.EMPTY, document.get(130_000L));
    }
}
