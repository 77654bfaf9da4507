// Stand-in for the chuross recyclerview-adapters library: a local adapter over a list of items.
package com.github.chuross.recyclerviewadapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemAdapter<I, VH extends RecyclerView.ViewHolder> extends BaseLocalAdapter<VH> {

    private final List<I> items = new ArrayList<>();

    public ItemAdapter(Context context) {
        super(context);
    }

    protected List<I> getAll() {
        return items;
    }

    public I get(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(I item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void add(int index, I item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void remove(I item) {
        int index = items.indexOf(item);
        if (index < 0) return;
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void addAll(Collection<? extends I> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }
}
