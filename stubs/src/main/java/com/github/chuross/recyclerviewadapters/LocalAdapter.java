// Stand-in for the chuross recyclerview-adapters library (served only by JitPack): one part of the
// list that a CompositeRecyclerAdapter shows.
package com.github.chuross.recyclerviewadapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface LocalAdapter<VH extends RecyclerView.ViewHolder> {

    /** Identifies the kind of adapter; with the view type it decides which holders can be shared. */
    int getAdapterId();

    int getItemCount();

    int getItemViewType(int position);

    @NonNull
    VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    void onBindViewHolder(@NonNull VH holder, int position);

    void onViewRecycled(@NonNull VH holder);

    void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView);

    void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView);

    void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer);

    void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer);
}
