/*
 * Stores one click's type, id and optional click-through URI, all set once in the constructor.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.URI;

/*
 * Default Click implementation.
 */
class ClickBase implements Click {

    private String mId;
    private Type mClickType;
    private URI mClickThroughUri;


    public ClickBase(@NonNull Type type, @Nullable String id, @Nullable URI clickThrough) {
        this.mClickType = type;
        // A null id and an empty id both become an empty string, so getId never returns null.
        this.mId = TextUtils.isEmpty(id) ? "" : id;
        this.mClickThroughUri = clickThrough;
    }


    @NonNull
    @Override
    public String getId() {
        return mId;
    }


    @NonNull
    @Override
    public Type getType() {
        return mClickType;
    }


    @Nullable
    @Override
    public URI getURI() {
        // Null when no click-through URI was given.
        return mClickThroughUri;
    }

}
