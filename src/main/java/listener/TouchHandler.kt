/*
 * Handles touches in one of two modes chosen by kind: kind 0 times presses on a tile to detect
 * quick taps, any other kind hides the soft keyboard, and every event is consumed.
 */
package listener

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.widget.keyboard.NewKeyboardView

internal class TouchHandler(val target: Any, val kind: Int = 0)  : View.OnTouchListener {
	override fun onTouch(view: View, event: MotionEvent): Boolean { return when (kind) { 0 -> {
	val tileViewHolder = target as TileViewHolder;
	val action = event.action;
	if (action == MotionEvent.ACTION_DOWN) {
		// lastItemId holds the press time in uptime milliseconds; a press at 1000 and release at
		// 1200 gives 200 ms, a click, while a release at 1300 does not.
		tileViewHolder.lastItemId = SystemClock.uptimeMillis();
		tileViewHolder.tileView?.onStart()
	} else {
		if (action == MotionEvent.ACTION_UP) {
			// A release within 250 ms of the press counts as a click
			if (SystemClock.uptimeMillis() - tileViewHolder.lastItemId < 250L) {
				// Cleared so a later release without a fresh press measures from 0 and does not
				// count.
				tileViewHolder.lastItemId = 0L;
				tileViewHolder.setPosition(tileViewHolder.layoutPosition)
			};
			tileViewHolder.tileView?.onRecycled()
		} else {
			if (action == MotionEvent.ACTION_CANCEL) {
				tileViewHolder.tileView?.onRecycled()
			}
		}
	};
	true }
	else -> {
	val keyboardView = target as NewKeyboardView;
	val context = keyboardView.context;
	context.hideKeyboard();
	true } } }
}
