/*
 * Shows the account's profiles in a horizontal TV row where the user can pick a profile, edit one,
 * add one, or return to the main activity. The presenter sends view states to render, which stores
 * the ids to focus and to highlight and swaps the adapter's list. Binding then uses up those
 * one-shot ids to request focus or to play a drop-in or wiggle animation on the matching row. A
 * global focus listener, registered from onAttach to onDetach, shows the edit and live TV buttons
 * on the focused row and hides them on the row losing focus, using the boolean tag set during
 * binding. Pushing the edit or add screen blocks focus inside the list, and a later bind of the
 * target row turns it back on.
 */
package nz.co.obretor.ondemand.profile

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.util.post
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.squareup.picasso.Picasso

import app.analytics.FocusChangeListener
import app.focus.FocusChangeHandler
import app.profile.ui.SwitchProfileClickListener
import app.profile.ui.SwitchProfileView
import app.profile.ui.SwitchProfileViewState
import app.toggles.FeatureToggles
import android.view.util.isAncestor

import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.live.LiveTVVideoPlayerControllerTV
import nz.co.obretor.ondemand.navigation.NavigationItem
import nz.co.obretor.ondemand.tv.R

/**
 * Reads ARG_FROM_MENU from its args; newInstance is the only code shown that builds that bundle,
 * and the default Bundle.EMPTY leaves the flag false.
 */
class SwitchProfileController(args: Bundle = Bundle.EMPTY) : BaseTVController<SwitchProfilePresenter, SwitchProfileViewState>(args), SwitchProfileView {
    val adapter = ProfileAdapter()
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced on every render and cleared by the row that matches it, so a rebind without a new
     * state does not request focus again.
     */
    private var focusProfileId: String? = null
    private var highlightProfileId: String? = null
    /**
     * Not set by render; when a bound row's id matches, that row plays the drop-in animation once
     * and the field is cleared.
     */
    var newProfileId: String? = null
    private var segmentHelper: SegmentHelper? = null
    /**
     * Evaluated once at construction, so a toggle change does not affect an instance that already
     * exists.
     */
    private val liveTvEnabled = FeatureToggles.CtvWatchLiveFromProfile.isEnabled()

    override fun createPresenter(args: Bundle) = SwitchProfilePresenter()

    /**
     * The list is compared by reference, so an equal but newly built list still rebinds every row,
     * while the same list object skips the refresh and the new focus and highlight ids only apply
     * at the next bind.
     */
    override fun render(viewState: SwitchProfileViewState) {
        focusProfileId = viewState.focusedProfileId
        highlightProfileId = viewState.editProfileId
        adapter.apply {
            if (items !== viewState.profiles) {
                items = viewState.profiles
                // A full rebind is what applies the focus and animation ids stored above.
                notifyDataSetChanged()
            }
        }
    }

    override fun onProfileSelected(profile: ConsumerProfile) {
        // getBoolean returns false when the key is absent, so a controller built without
        // newInstance sends no switch events.
        val fromMenu = args.getBoolean("ARG_FROM_MENU")
        if (fromMenu) {
            segmentHelper?.trackByEvent(AnalyticsEvent.PROFILE_SWITCH, mapOf(AnalyticsProperty.MEMBER_ID to profile.ppid))
            // Same event a second time, with a trailing true flag.
            segmentHelper?.trackByEvent(
                AnalyticsEvent.PROFILE_SWITCH,
                mapOf(AnalyticsProperty.MEMBER_ID to profile.ppid),
                true
            )
        }

        // Runs whether or not the screen was opened from the menu.
        OnDemandApp.shared.preference.onProfileChanged()

        Segment.shared.trackIdentity()
    }

    override fun onEditProfile(profile: ConsumerProfile) {
        // Stops rows behind the pushed edit screen from taking focus; binding a row that matches
        // focusProfileId sets FOCUS_AFTER_DESCENDANTS again.
        recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        router.pushController(
            RouterTransaction.with(
                EditProfileController(
                    Bundle(
                        1
                    ).apply {
                        // putSerializable requires ConsumerProfile to be Serializable.
                        putSerializable("profile", profile)
                    }
                )
            )
                .popChangeHandler(FadeChangeHandler())
                .pushChangeHandler(FadeChangeHandler())
        )
    }

    /**
     * SegmentHelper is rebuilt on each attach with this view's context; until the first attach it
     * is null and every ?. tracking call does nothing.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        segmentHelper = SegmentHelper(view.context, PageType.SwitchProfile)
        // Added here and removed in onDetach on the same view's tree observer, so each attach is
        // matched by one removal.
        view.viewTreeObserver?.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        view.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        // If the id is not found, recyclerView stays null and every later ?. use of it is skipped.
        recyclerView = view.findViewById<RecyclerView>(R.id.switchProfile_list)?.apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        }
        recyclerView?.adapter = adapter
    }

    override fun onAddProfile() {
        segmentHelper?.trackByEvent(AnalyticsEvent.PROFILE_START)
        segmentHelper?.trackByEvent(
            AnalyticsEvent.PROFILE_START,
            useV2 = true
        )
        // Same focus block as onEditProfile, lifted by a later bind that matches focusProfileId.
        recyclerView?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        router.pushController(RouterTransaction.with(AddProfileController())
            .popChangeHandler(FadeChangeHandler())
            .pushChangeHandler(FadeChangeHandler())
        )
    }

    override fun returnToMainActivity() {
        router.backstack.firstOrNull { it.controller is LiveTVVideoPlayerControllerTV }
                ?.let {
                    router.backstack.remove(it)
                }
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainTVActivity to the front and finishes the
        // activities above it, instead of starting another copy.
        startActivity(Intent(activity, MainTVActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    override fun getLayoutResId(): Int = R.layout.controller_switch_profile

    inner class ProfileAdapter : RecyclerView.Adapter<ProfileViewHolder>() {
        var items: List<ProfileState> = listOf()

        override fun getItemCount(): Int = items.size

        /**
         * Type 1 marks the add entry; onCreateViewHolder uses it to style that holder as the add
         * button.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is ProfileState.ProfileItem -> 0
            ProfileState.AddProfileItem -> 1
        }

        override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
            val item = items[position]
            // Data class equality: a holder already showing an equal item skips reloading its
            // image and text, but listeners, button visibility and the focus and animation checks
            // below still run on every bind.
            val sameItem = holder.boundItem == item
            val image = holder.profileImage
            if (!sameItem) {
                holder.boundItem = item
                when (item) {
                    is ProfileState.ProfileItem -> {
                        val nameText = holder.nameView
                        // For a blank icon, any pending load is cancelled so an older request
                        // cannot fill this image later, and the image is cleared.
                        if (item.iconUri.isBlank()) {
                            Picasso.get().cancelRequest(image)
                            image.setImageDrawable(null)
                        } else {
                            Picasso.get().load(item.iconUri)
                                    .into(image)
                        }
                        val displayName = item.name
                        image.contentDescription = displayName
                        nameText.text = displayName
                    }
                    ProfileState.AddProfileItem -> {
                        image.setImageResource(R.drawable.ic_add_profile_with_circle)
                        holder.nameView.setText(R.string.add_profile)
                        // Cancelled so a load started while this holder showed a profile cannot
                        // overwrite the add icon.
                        Picasso.get().cancelRequest(image)
                    }
                    null -> {
                        Picasso.get().cancelRequest(image)
                    }
                }
            }

            // New listeners are made on every bind, each holding the holder and its own int code.
            image.setOnClickListener(SwitchProfileClickListener(this@SwitchProfileController, holder, 0))

            val liveTvClickListener = SwitchProfileClickListener(this@SwitchProfileController, holder, 1)
            holder.liveTvButton.setOnClickListener(liveTvClickListener)

            holder.editButton.setOnClickListener(SwitchProfileClickListener(this@SwitchProfileController, holder, 2))

            when (item) {
                is ProfileState.ProfileItem -> {
                    // Child profiles never get live TV; for example, with the toggle on, an adult
                    // profile gives true and a child profile gives false.
                    val isLiveTVEnabled = !item.originalProfile.isChildProfile() && liveTvEnabled
                    // The row tag is what ProfileFocusListener reads to decide whether the live TV
                    // button appears on focus.
                    holder.itemView.tag = isLiveTVEnabled
                    // INVISIBLE keeps the button's space until focus shows it; GONE removes it
                    // from the layout.
                    holder.liveTvButton.visibility = if (isLiveTVEnabled) View.INVISIBLE else View.GONE
                    if (item.id == focusProfileId) {
                        focusProfileId = null
                        // Focus must be allowed back into the list first, because pushing edit or
                        // add blocked descendants.
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                        post {
                            holder.profileImage.requestFocus()
                        }
                    }
                    if (newProfileId == item.id) {
                        newProfileId = null
                        // 40 dp in pixels; with density 2 this is 80 px, so the row starts 80 px
                        // above its place and bounces down.
                        val translationY = 40 * holder.itemView.resources.displayMetrics.density
                        val animationDuration = 1000L

                        val alphaAnimator = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0f, 1f)
                        // Without a start value it scales from the current scale, over the default
                        // 300 ms duration.
                        val scaleXAnimator = ObjectAnimator.ofFloat(holder.itemView, View.SCALE_X, 1.01f)
                        val scaleYAnimator = ObjectAnimator.ofFloat(holder.itemView, View.SCALE_Y, 1.01f)
                        val translationAnimator = ObjectAnimator.ofFloat(holder.itemView, View.TRANSLATION_Y, -translationY, 0f).apply {
                            duration = animationDuration
                            interpolator = BounceInterpolator()
                        }

                        val scaleBackAnimator = AnimatorSet().apply {
                            playTogether(
                                ObjectAnimator.ofFloat(holder.itemView, View.SCALE_X, 1f),
                                ObjectAnimator.ofFloat(holder.itemView, View.SCALE_Y, 1f)
                            )
                            // 1000 ms × 0.7 gives 700 ms, so the shrink back to 1 starts while the
                            // bounce is still running.
                            startDelay = animationDuration.times(.7).toLong()
                        }

                        val animatorSet = AnimatorSet().apply {
                            playTogether(
                                alphaAnimator,
                                scaleXAnimator,
                                scaleYAnimator,
                                translationAnimator,
                                scaleBackAnimator
                            )
                        }
                        animatorSet.start()
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                        // Posted, as above, so the focus listener sees it and shows the buttons.
                        post { image.requestFocus() }
                        // Clears any other pending focus target so that only the new profile takes
                        // focus.
                        focusProfileId = null
                    }
                    if (highlightProfileId == item.id) {
                        highlightProfileId = null
                        val totalAnimationDuration = 1000L

                        // The 11 keyframes are spread evenly over 1000 ms, 100 ms apart, rocking
                        // the image between -3 and 3 degrees.
                        val rotationAnimator = ObjectAnimator.ofFloat(image, View.ROTATION, 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 3f, 0f).apply {
                            duration = totalAnimationDuration
                        }
                        // The scale dips to 0.9, holds at 1.1, then returns to 1.0 at the end, in
                        // step with the rotation.
                        val scaleXAnimator = ObjectAnimator.ofFloat(image, View.SCALE_X, 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f).apply {
                            duration = totalAnimationDuration
                        }
                        val scaleYAnimator = ObjectAnimator.ofFloat(image, View.SCALE_Y, 1.0f, 0.9f, 0.9f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.1f, 1.0f).apply {
                            duration = totalAnimationDuration
                        }

                        val animatorSet = AnimatorSet().apply {
                            playTogether(
                                rotationAnimator,
                                scaleXAnimator,
                                scaleYAnimator
                            )
                        }

                        animatorSet.start()
                    }
                }
                is ProfileState.AddProfileItem -> {
                    // A false tag keeps the live TV button GONE when the focus listener handles
                    // this row.
                    holder.itemView.tag = false
                    holder.liveTvButton.visibility = View.GONE
                    // "ADD_PROFILE" marks the add-profile item as the one to focus
                    if (focusProfileId == "ADD_PROFILE") {
                        focusProfileId = null
                        recyclerView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                        image.requestFocus()
                    }
                }
            }
        }

        /**
         * Only the add entry's holder gets the grey name and the add-button focus handler.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileViewHolder = ProfileViewHolder(parent, viewType == 1)

        /**
         * Stops a pending load from landing in a holder that is reused for another item.
         */
        override fun onViewRecycled(holder: ProfileViewHolder) {
            super.onViewRecycled(holder)
            Picasso.get().cancelRequest(holder.profileImage)
        }
    }

    class ProfileViewHolder(parent: ViewGroup, isAddButton: Boolean) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                    R.layout.view_item_profile
                    , parent
                    , false
            )
    ) {
        /**
         * Last item drawn into this holder, compared in onBindViewHolder to skip redrawing the
         * same content.
         */
        var boundItem: ProfileState? = null
        val profileImage: SwitchProfileImageView = itemView.findViewById<SwitchProfileImageView>(R.id.profileItem_image).apply {
            isFocusable = true
            isFocusableInTouchMode = true

            if (isAddButton) {
                onFocusChangeListener = FocusChangeHandler(this@ProfileViewHolder, 11)
            }
        }
        val nameView = itemView.findViewById<TextView>(R.id.profileItem_name).apply {
            if (isAddButton) {
                setTextColor(ContextCompat.getColor(context, R.color.Grey_C2))
            }
            // The name is capped at one fifth of the screen width; for example, 1920 px gives 384
            // px.
            maxWidth = resources.displayMetrics.widthPixels / 5
        }

        val liveTvButton: View = itemView.findViewById(R.id.profileItem_watch_live_tv)
        val editButton: View = itemView.findViewById(R.id.profileItem_edit)

        init {
            // Set for every holder, the add button included.
            profileImage.paintCircle = true
        }
    }

    /**
     * Created at construction, so it exists before onAttach registers it, even though it is
     * declared after the methods that use it.
     */
    private val focusListener = ProfileFocusListener()

    // Shows the edit and live TV buttons only on the profile item that holds focus
    class ProfileFocusListener() : FocusChangeListener() {
        // Hides the buttons on the row losing focus unless its parent passes isAncestor(newFocus),
        // then shows them on the row gaining focus unless its parent passes isAncestor(oldFocus).
        override fun dispatchFocusChange(oldFocus: View?, newFocus: View?) {
            (oldFocus?.parent as? View)?.apply {
                if (!isAncestor(newFocus)) {
                    findViewById<View>(R.id.profileItem_edit)?.visibility = View.INVISIBLE
                    // A missing or non-Boolean tag counts as false, so the live TV button stays
                    // GONE.
                    val showWatchButton = tag as? Boolean ?: false
                    findViewById<View>(R.id.profileItem_watch_live_tv)?.visibility = if (showWatchButton) View.INVISIBLE else View.GONE
                }
            }

            (newFocus?.parent as? View)?.apply {
                if (!isAncestor(oldFocus)) {
                    findViewById<View>(R.id.profileItem_edit)?.visibility = View.VISIBLE
                    val showWatchButton = tag as? Boolean ?: false
                    findViewById<View>(R.id.profileItem_watch_live_tv)?.visibility = if (showWatchButton) View.VISIBLE else View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Uses the simple name of NavigationItem.SwitchProfileItem, not of this controller.
         */
        val TAG = NavigationItem.SwitchProfileItem::class.java.simpleName

        /**
         * Stores the flag under ARG_FROM_MENU, which onProfileSelected reads to decide whether to
         * send the switch events.
         */
        fun newInstance(fromMenu: Boolean): SwitchProfileController = SwitchProfileController(
                bundleOf("ARG_FROM_MENU" to fromMenu)
        )
    }
}
