/*
 * Contract for loading a VMAP from a URI and reporting it or an error through a callback,
 * optionally with timeouts.
 */
package com.brightcove.ssai.data.source;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;

import java.net.URI;

public interface VMAPDataSource {

    void getVMAP(@NonNull URI uri, @NonNull SSAICallback<VMAP> callback);

    void getVMAP(@NonNull URI uri, @NonNull SSAICallback<VMAP> callback, int connectTimeout, int readTimeout);

}
