/*
 * Callback for an ad pod built from timed stream metadata.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;

import com.brightcove.ssai.ad.AdPod;

interface TimedAdPodListener {

    void onTimedAdPodFound(@NonNull AdPod adPod);

}
