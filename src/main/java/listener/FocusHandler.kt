/*
 * Drives focus feedback in one of two modes chosen by kind, casting the four untyped constructor
 * values to suit that mode. With kind 0 the owner is a tile holder, extra a FloatRef holding the
 * focus scale, views a callback and payload an optional Module; a change fades the selection
 * border, scales border and image about their centres, resizes the title, toggles the overlay,
 * calls back and, on gain only, posts a TileFocusEvent. With any other kind, gaining focus on a
 * search filter button switches the presenter's category, pushes a new view state and leaves only
 * that button activated.
 */
package listener

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import java.io.Serializable
import kotlin.jvm.internal.Ref
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.TileFocusEvent
import nz.co.obretor.ondemand.common.model.SearchCategory
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder
import nz.co.obretor.ondemand.search.SearchController
import nz.co.obretor.ondemand.search.SearchFilterView
import nz.co.obretor.ondemand.search.SearchPresenter

internal class FocusHandler(val owner: Any, val extra: Serializable, val views: Any, val payload: Any?, val kind: Int = 0) : View.OnFocusChangeListener {
	override fun onFocusChange(view: View, hasFocus: Boolean) { when (kind) { 0 -> {
	// A gain is told after the window's global focus listeners ran, and one of them may already
	// have moved focus on (a page over Home takes it back from a Home tile beneath it): that tile
	// then lost focus first and shows no frame.
	if (hasFocus && !view.hasFocus()) return;
	val tileViewHolder = owner as TileViewHolder;
	val focusScaleRef = extra as Ref.FloatRef;
	@Suppress("UNCHECKED_CAST")
	val userCallback = views as (Boolean) -> Unit;
	// Read once, so the border scale, the image scale and both 1.0 checks agree for this change.
	val focusScale = focusScaleRef.element;
	if (tileViewHolder.tileView != null) {
		val animatorSet = AnimatorSet();
		// Scale up while focused, back to normal size otherwise
		val scale = if (hasFocus) focusScale else 1.0f;
		val animators = ArrayList<Animator>();
		// The fade starts by itself at 150 ms rather than joining the 250 ms set, so it runs even
		// when no scaling is done.
		tileViewHolder.tileView?.selectionBorderView?.let { borderView ->
			ObjectAnimator.ofFloat(borderView, View.ALPHA, if (hasFocus) tileViewHolder.focusedAlpha else tileViewHolder.unfocusedAlpha).apply {
				duration = 150L;
				start()
			};
			// A scale of exactly 1.0 means no scaling: only the fade runs and the pivots are left
			// alone.
			if (focusScale != 1.0f) {
				// Centring the pivot makes the view grow evenly on all sides; a border measured
				// 200 px wide gets pivotX 100, while an unmeasured one reports 0 and scales from
				// its top-left corner.
				borderView.pivotX = (borderView.measuredWidth.toFloat() / 2);
				borderView.pivotY = (borderView.measuredHeight.toFloat() / 2);
				animators.add(ObjectAnimator.ofFloat(borderView, View.SCALE_X, scale));
				animators.add(ObjectAnimator.ofFloat(borderView, View.SCALE_Y, scale))
			}
		};
		if (focusScale != 1.0f) {
			tileViewHolder.tileView?.imageView?.let { imageView ->
				imageView.pivotX = (imageView.measuredWidth.toFloat() / 2);
				imageView.pivotY = (imageView.measuredHeight.toFloat() / 2);
				animators.add(ObjectAnimator.ofFloat(imageView, View.SCALE_X, scale));
				animators.add(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, scale))
			}
		};
		// The set only has animators when the scale differs from 1.0 and the border or image view
		// exists.
		if (animators.isNotEmpty()) {
			animatorSet.playTogether(animators);
			animatorSet.interpolator = DecelerateInterpolator();
			animatorSet.duration = 250L;
			animatorSet.start()
		};
		if (tileViewHolder.titleView != null) {
			// The title under the tile opens up to three lines while the tile has focus, as
			// TileViewHolder.applyFocusScale sets it.
			Handler(Looper.getMainLooper()).post {
				tileViewHolder.titleView?.apply {
					maxLines = if (hasFocus) 3 else 1
					setSingleLine(!hasFocus)
				}
			}
		}
	};
	// These run even when tileView is null, and a focus loss is never broadcast on the bus.
	tileViewHolder.tileView?.animateOverlay(hasFocus);
	userCallback(hasFocus);
	if (hasFocus) {
		// A null payload gives a null module id in the event.
		OnDemandApp.shared.bus.post(TileFocusEvent((payload as Module?)?.id, tileViewHolder.tileView?.beltItem))
	} }
	else -> {
	val searchController = owner as SearchController;
	val categories = extra as ArrayList<*>;
	// categories and filters are parallel lists: the focused button's index in filters picks the
	// category at the same index.
	val filters = views as ArrayList<*>;
	val focusedButton = payload as SearchFilterView;
	// Losing focus does nothing here, so the last focused filter keeps its activated state.
	if (hasFocus) {
		val presenter = searchController.presenter as SearchPresenter;
		val next = categories[filters.indexOf(focusedButton)] as SearchCategory;
		// Refocusing the button of the category already selected skips the reload and only
		// refreshes activation.
		if (next != presenter.selectedCategory) {
			// ALL shows every result; any other category shows its own list, or an empty one when
			// the map has no entry for it.
			val filteredResults = if (next != SearchCategory.ALL) {
				presenter.resultsByCategory[next] ?: emptyList()
			} else {
				presenter.searchResults
			};
			presenter.selectedCategory = next;
			// Told whether the chosen filter came out empty.
			presenter.trackSearchFilter(filteredResults.isEmpty());
			presenter.viewStateSubject.onNext(SearchPresenter.ViewState(presenter.searchQuery, filteredResults, null, null, true, presenter.resultCountPerCategory))
		};
		// Only the focused filter stays activated
		for (item in filters) {
			val button = item as SearchFilterView?;
			// Null entries are skipped, and the button compared against is the view this listener
			// is attached to.
			if (button != null && button != view) {
				button.isActivated = false
			}
		};
		focusedButton.isActivated = true
	} } } }
}
