/*
 * Polls the player's playhead on the main thread every 20 ms while started and reports forward
 * movement to observers as an old and new position. start records a base position and posts the
 * first run, which re-posts itself until internalStop clears the flag and removes queued runs.
 * stop takes one last reading first, and reset also drops the observers and zeroes the position.
 */
package com.brightcove.ssai.timeline.ticker;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.brightcove.player.display.VideoDisplayComponent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

class BrightcoveTicker implements Ticker {
    private static final int POLL_INTERVAL_MS = 20;

    private boolean mIsStarted;
    /**
     * A copy-on-write set lets an observer unregister itself inside onTick without disturbing the
     * loop in tick, and adding the same observer twice keeps one entry.
     */
    private final Set<TickerObserver> mTickerObservers = new CopyOnWriteArraySet<>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag check lets the loop end without re-posting once the ticker has been
            // stopped.
            if (mIsStarted) {
                tick();
                mMainThreadHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    private long mCurrentPlayheadPositionMillis;
    private VideoDisplayComponent mVideoDisplayComponent;

    public BrightcoveTicker(@NonNull VideoDisplayComponent videoDisplayComponent) {
        mVideoDisplayComponent = videoDisplayComponent;
    }

    private void internalStop() {
        mIsStarted = false;
        mMainThreadHandler.removeCallbacks(mTickRunnable);
    }

    private void tickAndStop() {
        tick();
        internalStop();
    }

    @Override
    public boolean isRunning() {
        return mIsStarted;
    }

    @Override
    public void registerObserver(@NonNull TickerObserver observer) {
        mTickerObservers.add(observer);
    }

    @Override
    public void reset() {
        internalStop();
        mCurrentPlayheadPositionMillis = 0;
        mTickerObservers.clear();
    }

    @Override
    public void start(@NonNull Position position) {
        switch (position) {
            case TICKER:
                start(mCurrentPlayheadPositionMillis);
                break;
            case PLAYER:
                start(mVideoDisplayComponent.getPlayerCurrentPosition());
                break;
        }
    }

    @Override
    public void stop() {
        tickAndStop();
    }

    @Override
    public void tick() {
        long newPlayerPositionMillis = mVideoDisplayComponent.getPlayerCurrentPosition();
        // Only a valid, strictly larger position is reported, so pauses and backward seeks notify
        // nobody until playback passes the last reported point; after start(5000), a reading of
        // 4980 is skipped and a later 5020 sends onTick(5000, 5020).
        if (newPlayerPositionMillis >= 0 && newPlayerPositionMillis > mCurrentPlayheadPositionMillis) {
            long oldPositionMillis = mCurrentPlayheadPositionMillis;
            mCurrentPlayheadPositionMillis = newPlayerPositionMillis;
            for (TickerObserver tickerObserver : mTickerObservers) {
                tickerObserver.onTick(oldPositionMillis, mCurrentPlayheadPositionMillis);
            }
        }
    }

    @Override
    public void unregisterObserver(@NonNull TickerObserver observer) {
        mTickerObservers.remove(observer);
    }

    @Override
    public void start(long positionMillis) {
        // Stopping first removes any queued run, so a restart does not leave an earlier loop
        // polling alongside the new one.
        internalStop();
        mCurrentPlayheadPositionMillis = positionMillis;
        // Running reflects whether the main looper's queue accepted the post.
        mIsStarted = mMainThreadHandler.post(mTickRunnable);
    }
}
