// Stand-in for the chuross recyclerview-adapters library (served only by JitPack): one list made of
// local adapters laid end to end. As in the library, adding, removing or clearing local adapters
// reports a whole-data change; a local adapter's own notifications are passed on at its offset.
package com.github.chuross.recyclerviewadapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CompositeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LocalAdapter<?>> localAdapters = new ArrayList<>();
    private final Map<LocalAdapter<?>, RecyclerView.AdapterDataObserver> observers = new IdentityHashMap<>();
    /** (adapter id, local view type) → view type of this adapter. */
    private final Map<Long, Integer> viewTypes = new HashMap<>();
    /** View type of this adapter → its local view type and the last local adapter that used it. */
    private final Map<Integer, LocalAdapter<?>> creators = new HashMap<>();
    private final Map<Integer, Integer> localViewTypes = new HashMap<>();
    /** Which local adapter bound each holder, so a recycled holder goes back to it. */
    private final Map<RecyclerView.ViewHolder, LocalAdapter<?>> boundBy = new IdentityHashMap<>();
    @Nullable
    private RecyclerView recyclerView;

    public List<LocalAdapter<?>> getLocalAdapters() {
        return localAdapters;
    }

    public int getLocalAdapterCount() {
        return localAdapters.size();
    }

    @Nullable
    public RecyclerView getAttachedRecyclerView() {
        return recyclerView;
    }

    @Nullable
    public LocalAdapterItem getLocalAdapterItem(int position) {
        if (position < 0) return null;
        int offset = 0;
        for (LocalAdapter<?> localAdapter : localAdapters) {
            int count = localAdapter.getItemCount();
            if (position < offset + count) {
                return new LocalAdapterItem(localAdapter, position - offset);
            }
            offset += count;
        }
        return null;
    }

    public int positionOf(LocalAdapter<?> target) {
        int offset = 0;
        for (LocalAdapter<?> localAdapter : localAdapters) {
            if (localAdapter == target) return offset;
            offset += localAdapter.getItemCount();
        }
        return offset;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (LocalAdapter<?> localAdapter : localAdapters) {
            count += localAdapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        LocalAdapterItem item = getLocalAdapterItem(position);
        if (item == null) throw new IllegalStateException("No local adapter at position " + position);
        LocalAdapter<?> localAdapter = item.getLocalAdapter();
        int localType = localAdapter.getItemViewType(item.getLocalAdapterPosition());
        long key = ((long) localAdapter.getAdapterId() << 32) | (localType & 0xffffffffL);
        Integer viewType = viewTypes.get(key);
        if (viewType == null) {
            viewType = viewTypes.size() + 1;
            viewTypes.put(key, viewType);
            localViewTypes.put(viewType, localType);
        }
        creators.put(viewType, localAdapter);
        return viewType;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LocalAdapter<?> creator = creators.get(viewType);
        if (creator == null) throw new IllegalStateException("Unknown view type " + viewType);
        return creator.onCreateViewHolder(parent, localViewTypes.get(viewType));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocalAdapterItem item = getLocalAdapterItem(position);
        if (item == null) return;
        LocalAdapter localAdapter = item.getLocalAdapter();
        LocalAdapter<?> previous = boundBy.put(holder, localAdapter);
        if (previous != null && previous != localAdapter) {
            ((LocalAdapter) previous).onViewRecycled(holder);
        }
        localAdapter.onBindViewHolder(holder, item.getLocalAdapterPosition());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        LocalAdapter localAdapter = boundBy.remove(holder);
        if (localAdapter != null) localAdapter.onViewRecycled(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        for (LocalAdapter<?> localAdapter : localAdapters) {
            localAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        for (LocalAdapter<?> localAdapter : localAdapters) {
            localAdapter.onDetachedFromRecyclerView(recyclerView);
        }
        this.recyclerView = null;
    }

    public void add(@NonNull LocalAdapter<?> localAdapter) {
        add(localAdapters.size(), localAdapter);
    }

    public void add(int index, @NonNull LocalAdapter<?> localAdapter) {
        insert(index, Arrays.<LocalAdapter<?>>asList(localAdapter));
    }

    public void addAll(@NonNull Collection<? extends LocalAdapter<?>> adapters) {
        insert(localAdapters.size(), adapters);
    }

    public void addAll(@NonNull LocalAdapter<?>... adapters) {
        insert(localAdapters.size(), Arrays.asList(adapters));
    }

    public void remove(@NonNull LocalAdapter<?> localAdapter) {
        if (!localAdapters.remove(localAdapter)) return;
        release(localAdapter);
        notifyDataSetChanged();
    }

    public void clear() {
        for (LocalAdapter<?> localAdapter : localAdapters) {
            release(localAdapter);
        }
        localAdapters.clear();
        notifyDataSetChanged();
    }

    private void insert(int index, Collection<? extends LocalAdapter<?>> adapters) {
        if (adapters.isEmpty()) return;
        localAdapters.addAll(index, adapters);
        for (LocalAdapter<?> localAdapter : adapters) {
            Observer observer = new Observer(localAdapter);
            observers.put(localAdapter, observer);
            localAdapter.registerAdapterDataObserver(observer);
            if (recyclerView != null) localAdapter.onAttachedToRecyclerView(recyclerView);
        }
        notifyDataSetChanged();
    }

    private void release(LocalAdapter<?> localAdapter) {
        RecyclerView.AdapterDataObserver observer = observers.remove(localAdapter);
        if (observer != null) localAdapter.unregisterAdapterDataObserver(observer);
        if (recyclerView != null) localAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    /** Passes a local adapter's notifications on at the local adapter's offset. */
    private final class Observer extends RecyclerView.AdapterDataObserver {
        private final LocalAdapter<?> localAdapter;

        Observer(LocalAdapter<?> localAdapter) {
            this.localAdapter = localAdapter;
        }

        private int offset() {
            return positionOf(localAdapter);
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(offset() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(offset() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int offset = offset();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(offset + fromPosition + i, offset + toPosition + i);
            }
        }
    }
}
