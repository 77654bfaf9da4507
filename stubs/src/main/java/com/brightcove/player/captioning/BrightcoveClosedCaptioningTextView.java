// Stand-in for the player SDK's caption text view (a plain TextView).
package com.brightcove.player.captioning;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BrightcoveClosedCaptioningTextView extends TextView {
    public BrightcoveClosedCaptioningTextView(Context context) {
        super(context);
    }

    public BrightcoveClosedCaptioningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
