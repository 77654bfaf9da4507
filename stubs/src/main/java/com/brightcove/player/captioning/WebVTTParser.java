// Stand-in for the player SDK's WebVTT parser; the parsing is handed to ExoPlayer's WebVTT cue
// parser.
package com.brightcove.player.captioning;

import com.brightcove.player.model.WebVTTDocument;
import com.google.android.exoplayer2.text.webvtt.WebvttCueInfo;
import com.google.android.exoplayer2.text.webvtt.WebvttCueParser;
import com.google.android.exoplayer2.text.webvtt.WebvttParserUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WebVTTParser {
    private WebVTTParser() {
    }

    public static WebVTTDocument parse(InputStream input, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = new String(out.toByteArray(), Charset.forName(charset)).getBytes(Charset.forName("UTF-8"));
        ParsableByteArray data = new ParsableByteArray(bytes);
        WebvttParserUtil.validateWebvttHeaderLine(data);
        String line;
        do {
            line = data.readLine();
        } while (line != null && !line.isEmpty());
        List<BrightcoveClosedCaption> captions = new ArrayList<>();
        WebvttCueInfo info;
        // Unlike ExoPlayer's own WebVTT decoder, which reads STYLE blocks first, cues get an empty
        // style list, so CSS cue styles are dropped; times are truncated to whole ms.
        while ((info = WebvttCueParser.parseCue(data, Collections.emptyList())) != null) {
            CharSequence text = info.cue.text;
            captions.add(new BrightcoveClosedCaption(info.startTimeUs / 1000, info.endTimeUs / 1000,
                    text == null ? "" : text.toString()));
        }
        return new WebVTTDocument(captions);
    }
}
