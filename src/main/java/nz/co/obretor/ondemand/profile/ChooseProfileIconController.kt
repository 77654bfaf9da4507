/*
 * Shows the available profile icons in a three-row centred grid and passes the chosen icon to the
 * presenter as a ProfileField.Icon. render hands each new view state to IconAdapter. The adapter
 * binds icons from that state, loads their images with Picasso and gives initial focus once. A
 * dialog primary action with the icon-loading tag asks the presenter to load the icons again.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.model.ProfileIcon
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.CenterHorizontalGridView
import app.profile.ui.ChooseProfileViewState

class ChooseProfileIconController(args: Bundle = Bundle.EMPTY) : BaseProfileFieldController<ChooseProfileIconPresenter, ChooseProfileViewState, ProfileField.Icon>(ProfileField.Icon::class.java, args = args) {

    /**
     * The presenter flag comes from ARG_NEW_RNI. It is false when the bundle has no such key.
     */
    override fun createPresenter(args: Bundle) = ChooseProfileIconPresenter(args.getBoolean(ARG_NEW_RNI))

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.controller_choose_profile_icon

    private val iconAdapter = IconAdapter()

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        val iconList = view.findViewById<CenterHorizontalGridView>(R.id.chooseProfileIcon_list)

        // When resources is null the margins stay unset. Worked number: 62 dp at density 2.0 gives
        // 124 px on each side.
        resources?.let {
            val margin = (62 * it.displayMetrics.density).roundToInt()
            iconList.apply {
                minLeftMargin = margin
                minRightMargin = margin
            }
        }

        iconList.apply {
            adapter = iconAdapter
            setNumRows(3)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // SEGMENT
        SegmentHelper(view.context, PageType.EditProfileAvatar)
    }

    override fun onDialogPrimaryAction(tag: String) {
        when (tag) {
            // Any other dialog tag is ignored.
            DIALOG_LOAD_ICONS -> presenter.loadIcons(false)
        }
    }

    override fun render(viewState: ChooseProfileViewState) {

        val profileViewState = viewState

        super.render(profileViewState)

        // This is a reference comparison. A distinct state object triggers a full rebind even if
        // it equals the old one, and the same object is skipped.
        if (iconAdapter.viewState !== profileViewState) {
            iconAdapter.viewState = profileViewState
            iconAdapter.notifyDataSetChanged()
        }
    }

    inner class IconAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

        var viewState: ChooseProfileViewState? = null

        private var focusRequested = false

        /**
         * Zero until a state with an icon list arrives, so the grid stays empty before the first
         * render.
         */
        override fun getItemCount(): Int = viewState?.icons?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder = IconViewHolder(parent)

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            val iconViewHolder = holder as IconViewHolder
            val icon = viewState!!.icons!![position]
            // The holder remembers the last icon it showed, so rebinding the same icon skips the
            // image request. A blank URL cancels any pending load into the reused view instead of
            // starting one.
            if (iconViewHolder.icon != icon) {
                iconViewHolder.icon = icon
                with(Picasso.get()) {
                    if (icon?.iconImageUrl?.isBlank() == true) {
                        cancelRequest(iconViewHolder.itemView as ImageView)
                    } else {
                        load(icon?.iconImageUrl).into(iconViewHolder.itemView as ImageView)
                    }
                }
            }

            // Set on every bind, so a recycled holder always reports the icon for its current
            // position.
            iconViewHolder.itemView.setOnClickListener { presenter.updateField(ProfileField.Icon(icon)) }

            // Focus is requested at most once per adapter, on the first icon when none is chosen
            // beforehand. Later state updates never move it. It is posted so the view is attached
            // before it takes focus.
            if ((viewState!!.focusedProfileIconId ?: viewState!!.icons[0].iconId) == icon.iconId && !focusRequested) {
                iconViewHolder.itemView.post { iconViewHolder.itemView.requestFocus() }
                focusRequested = true
            }
        }

    }

    /**
     * The item view is the inflated layout itself, which onBindViewHolder casts to ImageView for
     * Picasso.
     */
    class IconViewHolder(parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_choose_profile_icon, parent, false)) {
        /**
         * Last icon bound into this holder; null until the first bind.
         */
        var icon: ProfileIcon? = null
    }

    companion object {
        private const val ARG_NEW_RNI = "asrni"
        private const val DIALOG_LOAD_ICONS = "load_icons"
    }
}
