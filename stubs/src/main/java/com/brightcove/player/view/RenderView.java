// Stand-in for the player SDK's video surface (a SurfaceView; nothing is drawn on it).
package com.brightcove.player.view;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;

public class RenderView extends SurfaceView {
    public RenderView(Context context) {
        super(context);
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    public void release() {
        setVisibility(GONE);
    }
}
