/*
 * Adapts one module into a single-row list whose row is an empty-favourites message built in code.
 * On creation, it makes a presenter for the module and registers itself on the app event bus. It
 * stays registered until a presenter event concerns a presenter related to its own. Row views take
 * their ids from EmptyItemLayout, so the holder can find them when binding.
 */
package moduleview

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics.dpToPx
import app.events.PresenterEvent
import com.brightcove.ima.R
import com.github.chuross.recyclerviewadapters.ItemAdapter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import nz.co.obretor.ondemand.common.util.blacksans_bold
import nz.co.obretor.ondemand.common.util.blacksans_regular
import org.greenrobot.eventbus.Subscribe

class ModuleItemAdapter(
    context: Context, module: Module, parentPresenter: ModulePresenter
) : ItemAdapter<Module, RecyclerView.ViewHolder>(context) {

    val presenter: ModuleComponentPresenter

    /**
     * From construction on, the adapter receives bus events; onEvent(PresenterEvent) is the only
     * place that unregisters it.
     */
    init {
        presenter = ModuleComponentPresenter(module, parentPresenter)

        OnDemandApp.shared.bus.register(this)
    }

    /**
     * There is always one row of view type 1, whatever the module holds, so views are only created
     * and bound for position 0.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * The title and message ids must match the ones EmptyFavouritesViewHolder looks up, or its
     * findViewById calls return null and binding fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context

        val textTitle = AppCompatTextView(context)
        textTitle.id = EmptyItemLayout.TITLE_ID
        textTitle.typeface = textTitle.blacksans_bold
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        textTitle.setTextColor(ContextCompat.getColor(context, R.color.white))
        textTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

        val titleParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        titleParams.setMargins(0, dpToPx(context, 16), 0, dpToPx(context, 8))
        textTitle.layoutParams = titleParams


        val textMessage = AppCompatTextView(context)
        textMessage.id = EmptyItemLayout.MESSAGE_ID
        textMessage.typeface = textMessage.blacksans_regular
        textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textMessage.setTextColor(ContextCompat.getColor(context, R.color.white))
        textMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

        val messageParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        messageParams.setMargins(0, 0, 0, dpToPx(context, 16))
        textMessage.layoutParams = messageParams

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val layout = LinearLayout(context)
        layout.id = EmptyItemLayout.LAYOUT_ID
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = layoutParams
        layout.addView(textTitle)
        layout.addView(textMessage)

        return EmptyFavouritesViewHolder(layout)
    }

    /**
     * The cast holds because onCreateViewHolder only creates EmptyFavouritesViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as EmptyFavouritesViewHolder).bind(presenter.module)
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: SavedItemsUpdatedEvent) {
        // NOOP
    }

    @Subscribe
    fun onEvent(event: PresenterEvent) {
        // Unregistering only happens when the presenter reports a parent relationship with the
        // event's presenter; other presenter events are ignored.
        if (presenter.hasParentRelationship(event.presenter))
            OnDemandApp.shared.bus.unregister(this)
    }

    /**
     * Every position maps to the same module.
     */
    override fun get(position: Int): Module {
        return presenter.module
    }

    override fun getAdapterId(): Int {
        return 5
    }
}
