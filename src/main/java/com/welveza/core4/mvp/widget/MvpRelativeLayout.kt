/*
 * Attaches a presenter to this RelativeLayout while it is in a window, and skips the presenter in
 * edit mode. On save, the layout's own state goes into a Bundle under STATE_VIEW, then the
 * presenter and then the subclass add entries. On restore, the same three read from that Bundle in
 * that order.
 */
package com.welveza.core4.mvp.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.welveza.core4.mvp.MvpPresenter
import com.welveza.core4.mvp.MvpView

abstract class MvpRelativeLayout<Presenter : MvpPresenter<V>, V : MvpView<out Presenter>> : RelativeLayout, MvpView<Presenter> {

	constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    open fun onRestoreInstanceState(bundle: Bundle){}
    open fun onSaveInstanceState(bundle: Bundle){}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (!this.isInEditMode) this.presenter.attachView(this as V)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		if (!this.isInEditMode) this.presenter.detachView()
	}

	@TargetApi(21) constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

	final override fun onRestoreInstanceState(state: Parcelable) {
		// Only the Bundle returned by onSaveInstanceState below is valid here, since any other
		// Parcelable fails this cast.
		val bundle = state as Bundle
		super.onRestoreInstanceState(bundle.getParcelable<Parcelable>(STATE_VIEW))
		if (!this.isInEditMode) {
			this.presenter.onRestoreState(bundle)
            onRestoreInstanceState(bundle)
		}
	}

	final override fun onSaveInstanceState(): Parcelable? {
		val bundle = Bundle()
		bundle.putParcelable(STATE_VIEW, super.onSaveInstanceState())
		if (!this.isInEditMode) {
			this.presenter.onSaveState(bundle)
            // A Bundle argument picks the open hook overload rather than this override, so there
            // is no recursion.
            onSaveInstanceState(bundle)
		}
		return bundle
	}

	companion object {
		private val STATE_VIEW = "viewState"
	}
}
