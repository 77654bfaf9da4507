// Stand-in for the chuross recyclerview-adapters library: a local adapter of one row made from a layout.
package com.github.chuross.recyclerviewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A single row inflated from the given layout; the layout id serves as both adapter id and view
 * type, and binding does nothing.
 */
public class ViewItem extends BaseLocalAdapter<RecyclerView.ViewHolder> {

    @LayoutRes
    private final int layoutResId;

    public ViewItem(Context context, @LayoutRes int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public int getAdapterId() {
        return layoutResId;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return layoutResId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
