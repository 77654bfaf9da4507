// Stand-in for the video-analytics service's player adapter: the start/pause/stop state of one
// view, reported through the plug-in's log.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

public class PlayerAdapter<T> {
    public enum AdPosition { PRE, MID, POST, UNKNOWN }

    private final T player;
    private Plugin plugin;
    private boolean started;
    private boolean paused;

    public PlayerAdapter(T player) {
        this.player = player;
    }

    public T getPlayer() {
        return player;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    public String getPlayerName() {
        return "player";
    }

    public String getVersion() {
        return getPlayerName();
    }

    public AdPosition getPosition() {
        return AdPosition.UNKNOWN;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public void fireStart() {
        if (!started) {
            started = true;
            paused = false;
            report("start");
        }
    }

    /**
     * Pause and resume here need only a started view; the analytics library also requires the view
     * to have joined (fireJoin), which this stub lacks.
     */
    public void firePause() {
        if (started && !paused) {
            paused = true;
            report("pause");
        }
    }

    public void fireResume() {
        if (started && paused) {
            paused = false;
            report("resume");
        }
    }

    public void fireStop() {
        if (started) {
            started = false;
            paused = false;
            report("stop");
        }
    }

    private void report(String what) {
        if (plugin != null) {
            plugin.report(getPlayerName() + " " + what);
        }
    }
}
