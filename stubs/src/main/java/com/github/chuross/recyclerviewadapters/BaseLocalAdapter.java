// Stand-in for the chuross recyclerview-adapters library: a local adapter that is also a
// RecyclerView adapter of its own, so it can be set on a list directly or composed.
package com.github.chuross.recyclerviewadapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseLocalAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements LocalAdapter<VH> {

    private final Context context;

    public BaseLocalAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
