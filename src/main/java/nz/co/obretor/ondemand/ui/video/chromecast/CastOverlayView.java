/*
 * Overlay over the player that has two modes: a connected-to-Chromecast notice, or a watch-now
 * play prompt. Only in watch-now mode does a tap call forceWatchNow on the app-wide chromecast
 * manager. Every constructor inflates the same layout and binds the image and heading, so either
 * show method works straight after construction.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.tv.R;

public final class CastOverlayView extends RelativeLayout implements View.OnClickListener {
    private static final int MODE_CASTING = 0;
    private static final int MODE_WATCH_NOW = 1;

    /**
     * Starts in casting mode, so taps do nothing until showWatchNowOverlay switches the mode.
     */
    private int mode = MODE_CASTING;

    private TextView textView;
    private ImageView image;

    public CastOverlayView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout and returns this overlay, so the
        // click listener covers the whole overlay.
        RelativeLayout.inflate(getContext(), R.layout.view_casting_layout, this)
                .setOnClickListener(this);

        image = findViewById(R.id.casting_img);
        textView = findViewById(R.id.casting_heading);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Taps in casting mode are ignored.
        if (mode == MODE_WATCH_NOW) {
            OnDemandApp.instance.chromecastManager.forceWatchNow();
        }
    }

    public void showCastingOverlay() {
        mode = MODE_CASTING;
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.chromecast_icon_white));
        textView.setText(R.string.connected_to_chromecast);
        setVisibility(VISIBLE);
    }

    public void showWatchNowOverlay() {
        mode = MODE_WATCH_NOW;
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.play_90));
        textView.setText(R.string.watch_now);
        setVisibility(VISIBLE);
    }

    public CastOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CastOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
