package com.brightcove.ssai.omid;

import android.content.Context;

/**
 * Used as an inline class for running an Action within a {@link Runnable}.
 * Index 0 stops the tracking session of a tracker; any other index activates the SDK.
 */
public final class ActionRunnable implements Runnable {
    public final int index;
    public final Object payload;

    /**
     * The payload must be a SSAIOpenMeasurementTracker for index 0 and a Context for any other
     * index, or run() throws ClassCastException.
     */
    public ActionRunnable(final Object payload, final int index) {
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                SSAIOpenMeasurementTracker.stopTrackingFor((SSAIOpenMeasurementTracker) payload);
                break;
            // Every index other than 0 activates the SDK.
            default:
                OmidActivator.activateImmediately((Context) payload);
        }
    }
}
