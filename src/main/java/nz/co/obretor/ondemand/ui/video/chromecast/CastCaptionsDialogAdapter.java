/*
 * Lists caption options as rows in a RecyclerView, marks one as selected and, on a tap, moves the
 * selection, reports its index to a callback and redraws all rows. Each row's label and selected
 * mark come from CastCaptionsViewHolder.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.obretor.ondemand.tv.R;

import p5.ViewInflater;

public final class CastCaptionsDialogAdapter extends RecyclerView.Adapter<CastCaptionsViewHolder> {
    private final CastCaptionsDialogCallback callback;
    private final String[] items;
    /**
     * Index of the highlighted row; a value outside 0..items.length-1 highlights nothing.
     */
    private int selectedItem;

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type.
        return position;
    }

    @Override
    public void onBindViewHolder(CastCaptionsViewHolder holder, int position) {
        boolean isEmpty = this.items.length == 0;
        // Positions outside the array leave the holder unbound.
        if (!isEmpty && position >= 0 && position < this.items.length) {
            holder.doBind(this.items[position], this.selectedItem == position);
            // The listener keeps the position from bind time. A full refresh redraws every row, so
            // the old row loses its mark as the new one gains it.
            holder.itemView.setOnClickListener(view -> {
                this.selectedItem = position;
                this.callback.onItemSelected(position);
                this.notifyDataSetChanged();
            });
        }

    }


    @Override
    public CastCaptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.dialog_cast_captions_item);
        return new CastCaptionsViewHolder(view);
    }

    public CastCaptionsDialogAdapter(String[] items, int selectedItem, CastCaptionsDialogCallback callback) {
        super();
        this.items = items;
        this.selectedItem = selectedItem;
        this.callback = callback;
        this.setHasStableIds(true);
    }
}
