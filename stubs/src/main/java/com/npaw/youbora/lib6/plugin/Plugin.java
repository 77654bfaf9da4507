// Stand-in for the video-analytics service's plug-in (a measurement service: not rebuilt). It
// holds the options and the player adapters, and logs what would be reported; nothing is sent.
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Plugin {
    private final Options options;
    private final Context context;
    private Activity activity;
    private PlayerAdapter<?> adapter;
    private PlayerAdapter<?> adsAdapter;

    public Plugin(Options options, Context context) {
        this.options = options;
        this.context = context;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * The activity is only stored here; the analytics library uses it to follow the app going to
     * the background.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        removeAdapter();
        this.adapter = adapter;
        adapter.setPlugin(this);
    }

    public PlayerAdapter<?> getAdapter() {
        return adapter;
    }

    public void removeAdapter() {
        if (adapter != null) {
            adapter.unregisterListeners();
            adapter = null;
        }
    }

    public void setAdsAdapter(PlayerAdapter<?> adsAdapter) {
        removeAdsAdapter();
        this.adsAdapter = adsAdapter;
        adsAdapter.setPlugin(this);
    }

    public PlayerAdapter<?> getAdsAdapter() {
        return adsAdapter;
    }

    public void removeAdsAdapter() {
        if (adsAdapter != null) {
            adsAdapter.unregisterListeners();
            adsAdapter = null;
        }
    }

    /**
     * The metadata argument is dropped here; the analytics library sends it with the error.
     */
    public void fireError(String message, String code, String metadata) {
        report("error " + code + ": " + message);
    }

    public void fireFatalError(String message, String code, String metadata, Exception exception) {
        report("fatal error " + code + ": " + message);
        if (adapter != null) {
            adapter.fireStop();
        }
    }

    /** Logs a view event for the content when the options enable tracking. */
    public void report(String what) {
        if (options.isEnabled()) {
            YouboraLog.debug(options.contentId + " " + what);
        }
    }
}
