package com.brightcove.ssai.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import com.iab.omid.library.brightcove.Omid;

/**
 * This is a helper class to activate the SDK.
 */
public final class OmidActivator {

    /**
     * Activates the SDK immediately if called on the main thread. If
     * called off the main thread, the activation is posted to the main thread
     * to be executed.
     *
     * @param context The app context.
     */
    @UiThread
    public static void activateOnMainThread(Context context) {
        final Looper activeLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();
        // Off the main thread, activation is only posted, so code right after this call cannot
        // rely on the SDK being active.
        if (activeLooper != mainLooper) {
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(context, 1));
        } else {
            // Activation uses the application context, and last activity is updated only after it.
            Omid.activate(context.getApplicationContext());
            Omid.updateLastActivity();
        }
    }

    /**
     * Activates the SDK immediately on the calling thread.
     *
     * @param context The app context.
     */
    public static void activateImmediately(Context context) {
        Omid.activate(context.getApplicationContext());
        Omid.updateLastActivity();
    }
}
