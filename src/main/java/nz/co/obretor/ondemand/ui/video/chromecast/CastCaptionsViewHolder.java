/*
 * Holds one caption row's label and selected icon, looked up once when the holder is created.
 * doBind sets the text, picks the selected or default typeface and shows or hides the icon.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d2.DurationFormatter;

import nz.co.obretor.ondemand.tv.R;

public final class CastCaptionsViewHolder extends RecyclerView.ViewHolder {
    private final TextView labelView;
    private final ImageView selectedIcon;

    public final void doBind(String label, boolean isSelected) {
        this.labelView.setText(label);
        TextView labelView = this.labelView;
        if (isSelected) {
            labelView.setTypeface(DurationFormatter.selectedTypeface(labelView));
        } else {
            labelView.setTypeface(DurationFormatter.defaultTypeface(labelView));
        }

        // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether
        // selected or not.
        this.selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    public CastCaptionsViewHolder(View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.dialogCastCaptionsItem_text);
        this.labelView = (TextView)view;
        view = itemView.findViewById(R.id.dialogCastCaptionsItem_icon);
        this.selectedIcon = (ImageView)view;
    }
}
