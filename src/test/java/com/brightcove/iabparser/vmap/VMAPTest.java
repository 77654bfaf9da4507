/*
 * Tests VMAP parsing on a fixture resource and on inline documents. Each test builds a VMAP from
 * text and calls parse before reading ad breaks, VAST ads, creatives and extensions through
 * getters. The cases are a full fixture, the skipping of unknown elements, the rejection of an ad
 * that is neither InLine nor Wrapper, and text split by an XML comment.
 */
package com.brightcove.iabparser.vmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brightcove.iabparser.ssai.BrightcoveSSAI;
import com.brightcove.iabparser.vast.Ad;
import com.brightcove.iabparser.vast.Creative;
import com.brightcove.iabparser.vast.InLine;
import com.brightcove.iabparser.vast.Linear;
import com.brightcove.iabparser.vast.MediaFile;
import com.brightcove.iabparser.vast.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VMAPTest {

    /**
     * Reads a classpath resource as one string: the \A delimiter matches only the start of input,
     * so next returns the whole stream. The thumbnail and SSAI tests call it to load the same
     * fixture.
     */
    public static String resource(String name) {
        InputStream in = VMAPTest.class.getResourceAsStream(name);
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }

    @Test
    public void parsesBreaksAdsCreativesAndTheStitchingExtension() throws Exception {
        VMAP vmap = new VMAP(resource("/ssai/vmap.xml"));
        vmap.parse();

        assertEquals("1.0", vmap.getVersion());
        List<AdBreak> breaks = vmap.getAdBreakList();
        assertEquals(2, breaks.size());
        // Offsets come back in microseconds: the preroll at 0 and the midroll at 60 s, which is
        // 60_000_000.
        assertEquals(0L, breaks.get(0).getTimeOffsetUs());
        assertEquals(60_000_000L, breaks.get(1).getTimeOffsetUs());
        assertEquals(AdBreak.Type.LINEAR, breaks.get(1).getTypeAsEnum());
        assertEquals(20_000, breaks.get(1).getDuration());

        Ad ad = breaks.get(0).getAdSource().getVASTAdData().getVAST().getAdList().get(0);
        assertEquals(Ad.Type.IN_LINE, ad.getType());
        InLine inLine = ad.getInLine();
        assertEquals("Preroll spot", inLine.getAdTitle());
        assertEquals("http://ads.test/impression?ad=pre", inLine.getImpressionList().get(0).getTextAsUri().toString());
        Creative creative = inLine.getCreatives().get(0);
        assertEquals("isci-pre", creative.getAdId());
        Linear linear = creative.getLinear();
        // The creative's 15 s duration is in microseconds, while the skip offset comes back as a
        // position, 5_000.
        assertEquals(15_000_000L, linear.getDurationUs());
        assertEquals(5_000, linear.getSkipoffsetAsPosition());
        List<Tracking> tracking = linear.getTrackingEvents();
        // Tracking events keep document order: index 1 is the first quartile and index 2 carries a
        // 10 s offset. Index 3 is an event name the enum has no value for, so it maps to
        // UNSUPPORTED.
        assertEquals(Tracking.Type.FIRST_QUARTILE, tracking.get(1).getEventAsEnum());
        assertEquals(10_000_000L, tracking.get(2).getOffsetUs());
        assertEquals(Tracking.Type.UNSUPPORTED, tracking.get(3).getEventAsEnum());
        assertEquals("ct", linear.getVideoClicks().getClickThrough().getId());
        assertEquals("http://advertiser.test/landing", linear.getVideoClicks().getClickThrough().getTextAsUri().toString());
        MediaFile mediaFile = linear.getMediaFiles().get(0);
        assertEquals(1280, mediaFile.getWidth());
        assertEquals("http://ads.test/pre.mp4", mediaFile.getText());

        BrightcoveSSAI ssai = vmap.getExtensions().getBrightcoveSSAI();
        assertEquals("http://stream.test/stitched/master.m3u8", ssai.getContentUri());
        // The stitched payload is 215 s: the 180 s of content plus the 15 s preroll and the 20 s
        // midroll.
        assertEquals(180_000_000L, ssai.getContentLengthUs());
        assertEquals(215_000_000L, ssai.getPayloadLengthUs());
        assertEquals(320, vmap.getExtensions().getThumbnailURLList().get(0).getWidth());
        assertEquals("http://stream.test/thumbs.vtt", vmap.getExtensions().getThumbnailURLList().get(0).getUrl());
    }

    @Test
    public void anAdWithNeitherInLineNorWrapperIsRejectedAndOtherElementsAreSkipped() throws Exception {
        // An AdBreak holding only an unknown element: the element and its nested child are
        // skipped, which leaves no AdSource. The offset "end" reads as Long.MAX_VALUE, after any
        // real position.
        String skipped = "<vmap:VMAP xmlns:vmap=\"v\" version=\"1.0\"><vmap:AdBreak timeOffset=\"end\" breakType=\"linear\">"
                + "<vmap:Unknown><x>1</x></vmap:Unknown></vmap:AdBreak></vmap:VMAP>";
        VMAP vmap = new VMAP(skipped);
        vmap.parse();
        assertNull(vmap.getAdBreakList().get(0).getAdSource());
        assertEquals(Long.MAX_VALUE, vmap.getAdBreakList().get(0).getTimeOffsetUs());

        // An Ad whose only child is neither InLine nor Wrapper aborts parsing with an
        // XmlPullParserException that names the element.
        String broken = "<vmap:VMAP xmlns:vmap=\"v\" version=\"1.0\"><vmap:AdBreak timeOffset=\"start\" breakType=\"linear\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\"><Ad id=\"a\"><Bogus/></Ad></VAST>"
                + "</vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>";
        XmlPullParserException error = assertThrows(XmlPullParserException.class, () -> new VMAP(broken).parse());
        assertTrue(error.getMessage(), error.getMessage().contains("Unexpected element: <Bogus>"));
    }

    @Test
    public void aCommentInsideTextAndAnEmptyVastAdDataAreRead() throws Exception {
        // The XML comment inside AdTitle is dropped and the text on both sides is joined, giving
        // "Preroll spot". The second break's VASTAdData is empty, so its VAST stays null.
        String xml = "<vmap:VMAP xmlns:vmap=\"v\" version=\"1.0\"><vmap:AdBreak timeOffset=\"start\" breakType=\"linear\">"
                + "<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\"><Ad id=\"a\"><InLine><AdSystem>TestAds</AdSystem>"
                + "<AdTitle>Preroll <!-- v2 -->spot</AdTitle></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak>"
                + "<vmap:AdBreak timeOffset=\"end\" breakType=\"linear\"><vmap:AdSource><vmap:VASTAdData></vmap:VASTAdData>"
                + "</vmap:AdSource></vmap:AdBreak></vmap:VMAP>";
        VMAP vmap = new VMAP(xml);
        vmap.parse();
        List<AdBreak> breaks = vmap.getAdBreakList();
        assertEquals("Preroll spot", breaks.get(0).getAdSource().getVASTAdData().getVAST().getAdList().get(0).getInLine().getAdTitle());
        assertNull(breaks.get(1).getAdSource().getVASTAdData().getVAST());
    }
}
