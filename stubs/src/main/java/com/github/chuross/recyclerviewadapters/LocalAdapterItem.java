// Stand-in for the chuross recyclerview-adapters library: where a position of the composite list falls.
package com.github.chuross.recyclerviewadapters;

public class LocalAdapterItem {

    private final LocalAdapter<?> localAdapter;
    private final int localAdapterPosition;

    public LocalAdapterItem(LocalAdapter<?> localAdapter, int localAdapterPosition) {
        this.localAdapter = localAdapter;
        this.localAdapterPosition = localAdapterPosition;
    }

    public LocalAdapter<?> getLocalAdapter() {
        return localAdapter;
    }

    public int getLocalAdapterPosition() {
        return localAdapterPosition;
    }
}
