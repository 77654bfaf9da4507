/*
 * The view holder's model is stored in its recycled presenter, so setting it refreshes that
 * presenter.
 */
package com.welveza.core4.mvp

import com.welveza.core4.widget.TypedViewHolder

abstract class MvpViewHolder<Model, View, Presenter: MvpRecycledPresenter<View, Model>>(itemView: View)
    : TypedViewHolder<View>(itemView), MvpView<Presenter>
        where View : android.view.View, View : MvpView<*> {

    fun getModel(): Model? = presenter.model

    fun setModel(model: Model?) {
        presenter.model = model
    }

}
