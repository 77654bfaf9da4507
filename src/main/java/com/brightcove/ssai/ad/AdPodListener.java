package com.brightcove.ssai.ad;

/**
 * Hears when playback enters and leaves an ad pod.
 */
public interface AdPodListener {

    void onAdPodStarted(AdPod adPod);

    void onAdPodEnded(AdPod adPod);
}
