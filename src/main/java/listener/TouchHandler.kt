package listener

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.widget.keyboard.NewKeyboardView

/**
 * kind 0 handles tile touches, and any other kind hides the keyboard; both always consume the
 * event.
 */
internal class TouchHandler(val target: Any, val kind: Int = 0)  : View.OnTouchListener {
	override fun onTouch(view: View, event: MotionEvent): Boolean { return when (kind) { 0 -> {
	val localTileViewHolder = target as TileViewHolder;
	val localObject = event.action;
	// Actions 0, 1 and 3 are press, release and cancel.
	if (localObject == 0) {
		localTileViewHolder.lastItemId = SystemClock.uptimeMillis();
		localTileViewHolder.tileView?.onStart()
	} else {
		if (localObject == 1) {
			// A release within 250 ms of the press counts as a click
			if (SystemClock.uptimeMillis() - localTileViewHolder.lastItemId < 250L) {
				// Resetting the press time stops a later release without a press from counting as
				// a click.
				localTileViewHolder.lastItemId = 0L;
				localTileViewHolder.setPosition(localTileViewHolder.layoutPosition)
			};
			localTileViewHolder.tileView?.onRecycled()
		} else {
			if (localObject == 3) {
				localTileViewHolder.tileView?.onRecycled()
			}
		}
	};
	true }
	else -> {
	val localKeyboardView = target as NewKeyboardView;
	val context = localKeyboardView.context;
	context.hideKeyboard();
	true } } }
}
