/*
 * Renders a TV detail page for one show or movie from the presenter's ShowPage state. It also
 * wires the page's four action buttons for D-pad focus and runs a one-time entry animation.
 * onViewCreated caches every view, attaches click and focus listeners, and prepares the entry
 * animation, which leaves the cover and content invisible. render then fills the views, links the
 * visible buttons into an up/down focus chain, and either handles a pending app-wide deep link or
 * schedules delayed focus work. onContentReady is reached right away or through the cover-image
 * path, and either starts the entry animation or jumps to its end state. Mutable fields such as
 * needsAnimation, isPartiallyWatched, hasActionsSpacer and the two coroutine jobs carry state
 * between these steps and the focus callbacks.
 */
package nz.co.obretor.ondemand.show

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import app.focus.GlobalFocusListener

import callbacks.ContentReadyRunnable

import app.show.click.FocusChangeListener
import app.show.click.ShowClickListener

import com.welveza.core4.animation.SimpleAnimationListener
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.extensions.isNotNullOrBlank
import com.bluelinelabs.conductor.RouterTransaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVDialogController
import nz.co.obretor.ondemand.common.events.SavedItemsUpdatedEvent
import nz.co.obretor.ondemand.common.util.load
import nz.co.obretor.ondemand.common.util.loadAndUseScaleType
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.tv.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShowControllerNew(args: Bundle) : BaseTVDialogController<ShowPresenterNew, ShowPresenterNew.ViewState>(args) {
    override fun getLayoutResId(): Int = R.layout.controller_show_new

    /**
     * The show id is read from the "BUNDLE_SHOW_ID" argument; when the key is absent the null is
     * turned into an empty string, so the presenter always receives a non-null id.
     */
    override fun createPresenter(args: Bundle): ShowPresenterNew {
        val showId = args.getString("BUNDLE_SHOW_ID")
        return ShowPresenterNew(showId.orEmpty())
    }

    /**
     * Each view reference stays null until onViewCreated looks it up, and every later access goes
     * through a safe call. A layout lacking one of these ids therefore just skips that part of the
     * page.
     */
    private var coverView: ImageView? = null
    private var contentContainer: ConstraintLayout? = null
    private var titleView: TextView? = null
    private var showMetadata: TextView? = null
    private var moods: TextView? = null
    private var availability: TextView? = null
    private var badgeView: TextView? = null
    private var watchedIcon: ImageView? = null
    private var episodeTitle: TextView? = null
    private var synopsisView: TextView? = null
    private var warning: TextView? = null
    private var message: TextView? = null
    private var certificationBadge: TextView? = null
    private var movieCertificationBadge: TextView? = null
    private var captionsGroup: View? = null
    private var bottomClosedCaptionsBadge: View? = null
    private var episodeMetadata: TextView? = null
    private var buttonSelectionView: View? = null
    private var buttonSmartWatch: TextView? = null
    private var watchedProgressBar: ProgressBar? = null
    private var buttonEpisodes: TextView? = null
    private var buttonSimilar: TextView? = null
    private var buttonFavourites: TextView? = null
    private var buttonFavouritesIcon: ImageView? = null
    /**
     * Set to true the first time render sees a model with no content, and not set back to false
     * anywhere in this controller. It decides which focus chain render builds and which button
     * order requestInitialFocus tries.
     */
    private var hasActionsSpacer = false
    private var sponsorIntroView: TextView? = null
    private var sponsorImageView: ImageView? = null
    private var distroTopView: ImageView? = null
    private var distroBottomView: ImageView? = null
    /**
     * True until onContentReady runs once. It is written to and read from the saved view state, so
     * a view rebuilt from saved state does not replay the entry animation.
     */
    private var needsAnimation = true

    /**
     * Only ShowPage states are drawn; any other ViewState leaves the views as they are. Later
     * steps read visibilities set by earlier ones, for example the sponsor logo choosing the
     * distributor slot and the button visibilities driving the focus chain, so the order of the
     * blocks matters.
     */
    override fun render(viewState: ShowPresenterNew.ViewState) {
        if (viewState is ShowPresenterNew.ViewState.ShowPage) {
            // Deep-link handling needs both the state's flag and a link still stored on the
            // application object.
            val deeplinkData = viewState.hasDeepLink && OnDemandApp.shared.deepLink != null
            val showModel = viewState.showModel

            titleView?.text = showModel.title
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, showModel.titleSizeDp.toFloat())
            showMetadata?.setTextOrHide(showModel.showMetadata)
            moods?.setTextOrHide(showModel.showMoods)
            availability?.setTextOrHide(showModel.availability)
            badgeView?.setBackgroundResource(showModel.showBadgeBackgroundRes)
            badgeView?.setTextOrHide(showModel.showBadge)
            episodeTitle?.setTextOrHide(showModel.episodeTitle)
            synopsisView?.maxLines = showModel.synopsisMaxLines
            synopsisView?.setTextOrHide(showModel.synopsis)
            warning?.setTextOrHide(showModel.warning)
            message?.setTextOrHide(showModel.alertMessage)
            certificationBadge?.setTextOrHide(showModel.certification)
            movieCertificationBadge?.setTextOrHide(showModel.movieCertification)
            captionsGroup?.visibility = if (showModel.hasShowCaptions) View.VISIBLE else View.GONE
            bottomClosedCaptionsBadge?.visibility =
                if (showModel.hasEpisodeCaptions) View.VISIBLE else View.GONE
            episodeMetadata?.setTextOrHide(showModel.episodeMetadata)

            // The loader is called even for a null or empty URL; the view is then hidden, so an
            // empty sponsor takes no space.
            sponsorImageView?.let {
                val sponsorLogoImageUrl = showModel.sponsorUrl
                it.loadAndUseScaleType(sponsorLogoImageUrl)
                it.visibility = if (sponsorLogoImageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            sponsorIntroView?.setTextOrHide(showModel.sponsorLabel)

            // When the sponsor logo is shown, the distributor logo goes in the top slot, otherwise
            // in the bottom slot. The unused slot is not touched here. The brand logo URL wins
            // over the distributor URL when both are present.
            val sponsorLogoVisible = sponsorImageView?.visibility == View.VISIBLE
            (if (sponsorLogoVisible) distroTopView else distroBottomView)?.let {
                val distroImageUrl = showModel.brandLogoUrl ?: showModel.distributorUrl
                it.loadAndUseScaleType(distroImageUrl)
                it.visibility = if (distroImageUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            buttonSmartWatch?.setTextOrHide(showModel.smartWatchLabel)
            buttonEpisodes?.setTextOrHide(showModel.episodesTrailersLabel)
            buttonEpisodes?.setCompoundDrawablesWithIntrinsicBounds(showModel.episodesTrailersIcon, 0, 0, 0)
            buttonSimilar?.setTextOrHide(showModel.similarLabel)

            watchedProgressBar?.progress = showModel.percentsWatched.toInt()

            // Partially watched means strictly between 0 and 95: 50 gives true, while 0 and 95
            // both give false. Before the first render this stays null, and animateButtonFocus and
            // updateButtonAlpha leave the progress bar alone while it is null.
            isPartiallyWatched = showModel.percentsWatched > 0 && showModel.percentsWatched < 95
            // The progress bar belongs to the smart watch button, so it is hidden whenever
            // episodes, favourites or similar holds focus. Otherwise it shows only for a partially
            // watched item.
            val otherViewsFocused = (buttonEpisodes?.isFocused ?: false) || (buttonFavourites?.isFocused ?: false) || (buttonSimilar?.isFocused ?: false)
            if (!otherViewsFocused) {
                watchedProgressBar?.alpha = if (isPartiallyWatched!!) 1f else 0f
            } else {
                watchedProgressBar?.alpha = 0f
            }
            // The watched tick needs an episode title, progress above 95 and a non-live item; for
            // example, 96 percent on a recorded episode shows it.
            watchedIcon?.visibility =
                if (showModel.episodeTitle.isNotNullOrBlank() && showModel.percentsWatched > 95 && !showModel.isLive) View.VISIBLE else View.GONE

            buttonFavourites?.setText(if (showModel.isFavourite) R.string.show_added_to_my_list else R.string.show_add_to_my_list)
            // The icon swap is animated only when the model asks for it and the page is not in its
            // initial load. Otherwise the matching icon is set directly, so a first render never
            // animates.
            if (showModel.shouldAnimateFavourites && !viewState.isInitialLoading) {
                if (showModel.isFavourite) {
                    animateMyListIcon(R.drawable.ic_my_list_plus, R.drawable.ic_my_list_icon)
                } else {
                    animateMyListIcon(R.drawable.ic_my_list_icon, R.drawable.ic_my_list_plus)
                }
            } else {
                buttonFavouritesIcon?.setImageResource(if (showModel.isFavourite) R.drawable.ic_my_list_icon else R.drawable.ic_my_list_plus)
            }

            // With no content, favourites is re-anchored below the spacer view and episodes below
            // favourites. Favourites' explicit down target is reset here before the focus chain
            // below assigns it again.
            if (showModel.hasNoContent) {
                hasActionsSpacer = true
                val actionsSpacer = findView<View>(R.id.showPageNew_actionsSpacer)
                buttonFavourites?.nextFocusDownId = 0
                (buttonFavourites?.layoutParams as? ConstraintLayout.LayoutParams)?.let { layout ->
                    if (actionsSpacer != null) {
                        layout.topToBottom = actionsSpacer.id
                        buttonFavourites?.requestLayout()
                    }
                }
                (buttonEpisodes?.layoutParams as? ConstraintLayout.LayoutParams)?.let { layout ->
                    if (buttonFavourites != null) {
                        layout.topToBottom = buttonFavourites!!.id
                        buttonEpisodes?.requestLayout()
                    }
                }
            }

            // These visibilities were just set by setTextOrHide from this state, so a label that
            // is null or empty counts as hidden.
            val smartWatchVisible = buttonSmartWatch?.visibility == View.VISIBLE
            val episodesVisible = buttonEpisodes?.visibility == View.VISIBLE
            val similarVisible = buttonSimilar?.visibility == View.VISIBLE

            // Chain D-pad up/down navigation through the visible action buttons
            if (hasActionsSpacer) {
                // In the spacer layout, favourites sits at the top. A button whose target is its
                // own id keeps focus in place at that end of the chain; for example, similar's
                // down target is similar.
                buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                if (similarVisible) {
                    if (episodesVisible) {
                        buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                        buttonEpisodes?.nextFocusDownId = R.id.showPageNew_buttonSimilar
                        buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                    } else {
                        buttonFavourites?.nextFocusDownId = R.id.showPageNew_buttonSimilar
                        buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                    }
                    buttonSimilar?.nextFocusDownId = R.id.showPageNew_buttonSimilar
                } else if (episodesVisible) {
                    buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                    buttonEpisodes?.nextFocusDownId = R.id.showPageNew_buttonEpisodes
                } else {
                    buttonFavourites?.nextFocusDownId = R.id.showPageNew_buttonFavourites
                }
            } else {
                // In the normal layout, smart watch is the top and favourites the bottom, and each
                // visible neighbour pair is linked both ways. With smart watch and similar visible
                // and episodes hidden, smart watch goes down to similar, similar up to smart
                // watch, similar down to favourites and favourites up to similar.
                buttonSmartWatch?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                buttonFavourites?.nextFocusDownId = R.id.showPageNew_buttonFavourites

                if (smartWatchVisible) {
                    buttonSmartWatch?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                    if (episodesVisible) {
                        buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                        buttonSmartWatch?.nextFocusDownId = R.id.showPageNew_buttonEpisodes
                    } else if (similarVisible) {
                        buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                        buttonSmartWatch?.nextFocusDownId = R.id.showPageNew_buttonSimilar
                    } else {
                        buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                        buttonSmartWatch?.nextFocusDownId = R.id.showPageNew_buttonFavourites
                    }
                }
                if (episodesVisible) {
                    if (!smartWatchVisible) buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                    if (similarVisible) {
                        buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                        buttonEpisodes?.nextFocusDownId = R.id.showPageNew_buttonSimilar
                    } else {
                        buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                        buttonEpisodes?.nextFocusDownId = R.id.showPageNew_buttonFavourites
                    }
                    buttonEpisodes?.nextFocusDownId = if (similarVisible) R.id.showPageNew_buttonSimilar else R.id.showPageNew_buttonFavourites
                }
                if (similarVisible) {
                    if (!episodesVisible && !smartWatchVisible) buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonSimilar
                    buttonSimilar?.nextFocusDownId = R.id.showPageNew_buttonFavourites
                    buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonSimilar
                }
            }

            // The old cover is cleared first so the previous show's image is not seen while the
            // new one loads. With a cover URL and no deep link, a ContentReadyRunnable is posted
            // for 4000 ms; otherwise onContentReady runs immediately. The loader listener receives
            // the same three arguments. onContentReady clears needsAnimation, so any later call
            // only applies the end state.
            coverView?.let {
                it.setImageDrawable(null)
                val coverImageUrl = showModel.coverImage
                if (!deeplinkData && coverImageUrl != null && !coverImageUrl.isBlank()) {
                    it.postDelayed(ContentReadyRunnable(this, deeplinkData, viewState), 4000)
                } else {
                    onContentReady(this, deeplinkData, viewState)
                }

                it.load(coverImageUrl, false, true, CoverImageLoadListener(this, deeplinkData, viewState))
            }

            // For a non-movie link that names a season or a video, the episode list opens when
            // episodes exist, and the link is dropped when none exist. A movie link instead pushes
            // a player. Any other link is simply cleared.
            if (deeplinkData) {
                presenter.let { showPresenter ->
                    if (OnDemandApp.shared.deepLink != null) {
                        val showData = showPresenter.showData
                        // Missing show data counts as not a movie, which also rules out the
                        // episode branch above.
                        val isMovie = showData?.isMovie ?: false

                        // A show link that targets a season or a video opens the episode list
                        if (showData != null && !isMovie &&
                            ((OnDemandApp.shared.deepLink?.season?.isNotEmpty() ?: false) ||
                                (OnDemandApp.shared.deepLink?.videoId ?: 0L) != 0L)
                        ) {
                            if (showData.episodesAvailable != 0) {
                                showPresenter.openEpisodes(showData, false)
                            } else {
                                OnDemandApp.shared.deepLink = null
                            }
                            // Returning here skips the focus scheduling below and the clear at the
                            // end, so when episodes are opened the link stays stored on the
                            // application object.
                            return
                        }

                        if (isMovie) {
                            // A null playback model pushes nothing, but the link is still cleared
                            // afterwards.
                            showPresenter.buildPlaybackModel()?.let { playbackModel ->
                                val controller = if (playbackModel.isLive) {
                                    LiveEpisodeVideoPlayerControllerTV.newInstance(
                                        playbackModel.videoId,
                                        playbackModel.showTitle,
                                        playbackModel.showCoverImage
                                    )
                                } else {
                                    OnDemandVideoPlayerControllerTV.newInstance(
                                        playbackModel.videoId,
                                        playbackModel.showTitle,
                                        playbackModel.showCoverImage
                                    )
                                }
                                showPresenter.view?.attachedRouter?.pushController(RouterTransaction.with(controller))
                            }
                        }
                        OnDemandApp.shared.deepLink = null
                    }
                }
            } else {
                // Without a deep link, the indicator is aligned now. After 100 ms, focus is
                // requested and the indicator realigned; after 300 ms, all button alphas are
                // refreshed. The delays run on the IO scope and view work hops to the main scope.
                // Each job checks that it is still active and the controller still attached before
                // touching views.
                alignFocusIndicator()
                animationJob = backgroundScope.launch {
                    delay(100)

                    if (!isActive || !isAttached) return@launch

                    mainScope.launch(Dispatchers.Main) {
                        requestInitialFocus()
                        alignFocusIndicator()
                    }
                }

                focusJob = backgroundScope.launch {
                    delay(300)

                    if (!isActive || !isAttached) return@launch

                    mainScope.launch(Dispatchers.Main) {
                        updateAllFocusAlpha()
                    }
                }
            }
        }
    }

    /**
     * clearAnimation stops a shrink or expand that is still running. The shrink shows the old
     * icon, and its end callback swaps in the new icon and plays the expand animation.
     */
    private fun animateMyListIcon(@DrawableRes fromRes: Int, @DrawableRes toRes: Int) {
        buttonFavouritesIcon?.apply {
            clearAnimation()
            val animation = AnimationUtils.loadAnimation(context, R.anim.my_list_shrink_animation)
            animation.setAnimationListener(SimpleAnimationListener(onStart = { setImageResource(fromRes) },
                onEnd = {
                    setImageResource(toRes)
                    startAnimation(AnimationUtils.loadAnimation(context, R.anim.my_list_expand_animation))
                }))
            startAnimation(animation)
        }
    }

    /**
     * The primary dialog action asks the presenter to display the page again for the same show id.
     */
    override fun onDialogPrimaryAction(tag: String) {
        presenter.let { showPresenter ->
            showPresenter.displayShowPage(showPresenter.showId, false)
        }
    }

    /**
     * Both jobs are cancelled in onDestroyView and onDetach; setEndAnimationState also replaces
     * animationJob.
     */
    private var animationJob: Job? = null
    private var focusJob: Job? = null

    /**
     * These scopes are not bound to the controller's lifecycle, which is why the jobs launched on
     * them are cancelled by hand.
     */
    private val backgroundScope = CoroutineScope(Dispatchers.IO)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Added to the view tree in onAttach and removed in onDetach.
     */
    private val globalFocusListener: GlobalFocusListener = GlobalFocusListener(this, 14)

    /**
     * Kept so the next focus change can cancel a selection-indicator slide that is still running.
     */
    private var focusYAnimator: ObjectAnimator? = null
    private var isPartiallyWatched: Boolean? = null
    private var entryAnimatorSet: AnimatorSet? = null
    /**
     * Both callbacks given to the listener run setEndAnimationState, so whichever one fires leaves
     * the cover and content fully visible at normal scale.
     */
    private val animatorListener = SimpleAnimatorListener(null, { setEndAnimationState() }, { setEndAnimationState() })

    /**
     * Builds the entry animation without starting it; onContentReady starts it. Both views are
     * made invisible and the cover is scaled to 1.04 around the screen centre. For a 1920x1080
     * display the pivot is 960, 540. Over 1000 ms with deceleration, everything returns to alpha 1
     * and scale 1. If either view is missing, nothing is hidden and entryAnimatorSet stays null.
     */
    private fun playEntryAnimation() {
        if (contentContainer == null || coverView == null) return

        val animatorSet = AnimatorSet()
        animatorSet.interpolator = DecelerateInterpolator()

        contentContainer?.alpha = 0f
        coverView?.alpha = 0f

        val wm = OnDemandApp.shared.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        coverView?.pivotX = size.x.div(2).toFloat()
        coverView?.pivotY = size.y.div(2).toFloat()
        coverView?.scaleY = 1.04f
        coverView?.scaleX = 1.04f

        animatorSet.playTogether(ObjectAnimator.ofFloat(coverView, View.ALPHA, 1f),
            ObjectAnimator.ofFloat(coverView, View.SCALE_X, 1f),
            ObjectAnimator.ofFloat(coverView, View.SCALE_Y, 1f),
            ObjectAnimator.ofFloat(contentContainer, View.ALPHA, 1f))
        animatorSet.addListener(animatorListener)
        animatorSet.duration = 1000
        entryAnimatorSet = animatorSet
    }

    /**
     * True only when the controller is attached and is the last entry in its router's backstack.
     * setEndAnimationState uses this so the page does not take focus while another controller sits
     * above it.
     */
    fun isTopController(): Boolean {
        when {
            isAttached -> {
                val lastTransaction = router.backstack.lastOrNull()
                return lastTransaction?.controller == this
            }
        }
        return false
    }

    /**
     * Snaps the selection indicator without animation to favourites or smart watch when either
     * holds focus. For any other button, the indicator is left where it is.
     */
    private fun alignFocusIndicator() {
        when {
            buttonFavourites?.hasFocus() ?: false -> buttonFavourites?.let {
                buttonSelectionView?.y = it.y
            }
            buttonSmartWatch?.hasFocus() ?: false -> buttonSmartWatch?.let {
                buttonSelectionView?.y = it.y
            }
        }
    }

    /**
     * Slides the selection indicator to the focused view, but only when the view's y is above 0.
     * The button fades to 1 when focused or 0.8 when not. The favourites icon follows the
     * favourites button. For smart watch, the progress bar fades to 1 only when focused and
     * partially watched, and to 0 otherwise. All parts play together over 250 ms.
     */
    fun animateButtonFocus(view: View, hasFocus: Boolean) {
        val animatorSet = AnimatorSet()
        val animatorsList = arrayListOf<Animator>()

        buttonSelectionView?.let {
            val yValue = view.y
            if (hasFocus && yValue > 0) {
                focusYAnimator?.cancel()
                focusYAnimator = ObjectAnimator.ofFloat(it, View.Y, yValue)
                animatorsList.add(focusYAnimator!!)
            }
        }

        val alpha = if (hasFocus) 1f else 0.8f
        val screenFadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha).also {
            // With auto-cancel, a newer animator on the same view and property cancels this one.
            // The cancel callback then sets the final alpha at once through updateButtonAlpha.
            it.setAutoCancel(true)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = Unit
                override fun onAnimationEnd(animation: Animator) = Unit
                override fun onAnimationStart(animation: Animator) = Unit
                override fun onAnimationCancel(animation: Animator) {
                    updateButtonAlpha(view)
                }
            })
        }
        animatorsList.add(screenFadeAnimator)

        when (view.id) {
            R.id.showPageNew_buttonFavourites -> {
                buttonFavouritesIcon?.let { favouritesIcon ->
                    ObjectAnimator.ofFloat(favouritesIcon, View.ALPHA, alpha).let {
                        it.setAutoCancel(true)
                        animatorsList.add(it)
                    }
                }
            }
            R.id.showPageNew_buttonSmartWatch -> {
                if (isPartiallyWatched != null) {
                    var newAlpha = 0f
                    if (hasFocus) {
                        newAlpha = if (isPartiallyWatched!!) 1f else newAlpha
                    }

                    watchedProgressBar?.let { progressBar ->
                        ObjectAnimator.ofFloat(progressBar, View.ALPHA, newAlpha).let {
                            it.setAutoCancel(true)
                            animatorsList.add(it)
                        }
                    }
                }
            }
        }

        animatorSet.playTogether(animatorsList)
        animatorSet.interpolator = DecelerateInterpolator()
        animatorSet.duration = 250
        animatorSet.start()
    }

    /**
     * Sets alphas immediately, without animation, and does nothing while the controller is being
     * destroyed. Note that the unfocused alpha here is 0.7, while the focus animation uses 0.8.
     */
    private fun updateButtonAlpha(view: View) {
        if (isBeingDestroyed) return

        val hasFocus = view.isFocused
        val alpha = if (hasFocus) 1f else 0.7f
        view.alpha = alpha

        when (view.id) {
            R.id.showPageNew_buttonFavourites -> buttonFavouritesIcon?.alpha = alpha
            R.id.showPageNew_buttonSmartWatch -> {
                if (isPartiallyWatched != null) {
                    watchedProgressBar?.alpha = when {
                        // For example, when the indicator rests on favourites, its y differs from
                        // smart watch's, so the bar is hidden even for a partially watched item.
                        !view.isFocused -> {
                            // Keep the progress bar only while the selection indicator rests on this button
                            val ySelection = buttonSelectionView?.y
                            val yButton = buttonSmartWatch?.y

                            if (ySelection != yButton) 0f else if (isPartiallyWatched!!) 1f else 0f
                        }
                        else -> if (isPartiallyWatched!!) 1f else 0f
                    }
                }
            }
        }
    }

    /**
     * Applies updateButtonAlpha to all four action buttons. It runs on attach and 300 ms after a
     * render without a deep link.
     */
    private fun updateAllFocusAlpha() {
        buttonSmartWatch?.let { updateButtonAlpha(it) }
        buttonEpisodes?.let { updateButtonAlpha(it) }
        buttonSimilar?.let { updateButtonAlpha(it) }
        buttonFavourites?.let { updateButtonAlpha(it) }
    }

    /**
     * Forces the final entry-animation values, whether the animation ended, was cancelled or never
     * ran. If this controller is on top, any pending animationJob is replaced by one that requests
     * focus and aligns the indicator after 300 ms.
     */
    private fun setEndAnimationState() {
        coverView?.scaleX = 1f
        coverView?.scaleY = 1f
        contentContainer?.alpha = 1f
        coverView?.alpha = 1f

        if (isTopController()) {
            animationJob?.cancel()
            animationJob = backgroundScope.launch {
                delay(300)

                if (!isActive || !isAttached) return@launch

                mainScope.launch(Dispatchers.Main) {
                    requestInitialFocus()
                    alignFocusIndicator()
                }
            }
        }
    }

    /**
     * Returns early if episodes, similar or favourites already has focus. In the spacer layout it
     * tries favourites, then episodes, then similar; otherwise it tries smart watch, episodes,
     * similar, then favourites. The chosen button's up target is set to itself, so pressing up
     * keeps focus there.
     */
    fun requestInitialFocus() {
        when {
            buttonEpisodes?.hasFocus() ?: false -> return
            buttonSimilar?.hasFocus() ?: false -> return
            buttonFavourites?.hasFocus() ?: false -> return
            hasActionsSpacer -> when {
                buttonFavourites?.visibility == View.VISIBLE -> {
                    buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                    buttonFavourites?.requestFocus()
                }
                buttonEpisodes?.visibility == View.VISIBLE -> {
                    buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                    buttonEpisodes?.requestFocus()
                }
                buttonSimilar?.visibility == View.VISIBLE -> {
                    buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonSimilar
                    buttonSimilar?.requestFocus()
                }
            }
            else -> when {
                buttonSmartWatch?.visibility == View.VISIBLE -> {
                    buttonSmartWatch?.nextFocusUpId = R.id.showPageNew_buttonSmartWatch
                    buttonSmartWatch?.requestFocus()
                }
                buttonEpisodes?.visibility == View.VISIBLE -> {
                    buttonEpisodes?.nextFocusUpId = R.id.showPageNew_buttonEpisodes
                    buttonEpisodes?.requestFocus()
                }
                buttonSimilar?.visibility == View.VISIBLE -> {
                    buttonSimilar?.nextFocusUpId = R.id.showPageNew_buttonSimilar
                    buttonSimilar?.requestFocus()
                }
                buttonFavourites?.visibility == View.VISIBLE -> {
                    buttonFavourites?.nextFocusUpId = R.id.showPageNew_buttonFavourites
                    buttonFavourites?.requestFocus()
                }
            }
        }
    }

    /**
     * Left on key-down pops this controller and consumes the event. Key-up and every other key
     * return false.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    router.popCurrentController()
                    return true
                }
            }
        }

        return false
    }

    /**
     * Focus is requested again whenever the activity resumes.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)

        requestInitialFocus()
    }

    /**
     * Registering on the bus lets onEvent receive events until onDetach unregisters it; each
     * register must be paired with that unregister.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        OnDemandApp.shared.bus.register(this)

        view.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)

        // The tab stays beneath the page, so focus leaves its tiles at once, before the show loads.
        requestInitialFocus()

        updateAllFocusAlpha()
    }

    /**
     * Pending jobs are cancelled before the view goes away, so no delayed focus or alpha work is
     * left waiting.
     */
    override fun onDestroyView(view: View) {
        animationJob?.cancel()
        focusJob?.cancel()

        super.onDestroyView(view)
    }

    override fun onDetach(view: View) {
        animationJob?.cancel()
        focusJob?.cancel()

        view.viewTreeObserver.removeOnGlobalFocusChangeListener(globalFocusListener)

        OnDemandApp.shared.bus.unregister(this)

        super.onDetach(view)
    }

    /**
     * If the saved bundle lacks the key, the current value is kept.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        needsAnimation = savedViewState.getBoolean("ST_NEEDS_ANIMATION", needsAnimation)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        outState.putBoolean("ST_NEEDS_ANIMATION", needsAnimation)
        super.onSaveViewState(view, outState)
    }

    /**
     * Looks up every view and gives the action buttons focus listeners with indexes 0 to 3 and
     * their click listeners. Favourites starts with itself as its down target. The closing
     * playEntryAnimation call hides the cover and content until onContentReady runs.
     */
    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        coverView = findView(R.id.showPageNew_coverView)
        contentContainer = findView(R.id.showPageNew_contentContainer)
        titleView = findView(R.id.showPageNew_titleView)
        showMetadata = findView(R.id.showPageNew_showMetadata)
        moods = findView(R.id.showPageNew_moods)
        availability = findView(R.id.showPageNew_availability)
        badgeView = findView(R.id.showPageNew_badgeView)
        episodeTitle = findView(R.id.showPageNew_episodeTitle)
        watchedIcon = findView(R.id.showPageNew_watchedIcon)
        synopsisView = findView(R.id.showPageNew_synopsisView)
        warning = findView(R.id.showPageNew_warning)
        message = findView(R.id.showPageNew_message)
        certificationBadge = findView(R.id.showPageNew_certificationBadge)
        movieCertificationBadge = findView(R.id.showPageNew_movieCertificationBadge)
        captionsGroup = findView(R.id.showPageNew_captionsGroup)
        bottomClosedCaptionsBadge = findView(R.id.showPageNew_bottomClosedCaptionsBadge)
        episodeMetadata = findView(R.id.showPageNew_episodeMetadata)
        buttonSelectionView = findView(R.id.showPageNew_buttonSelectionView)
        buttonSmartWatch = findView<TextView>(R.id.showPageNew_buttonSmartWatch)?.apply {
            onFocusChangeListener = FocusChangeListener(this@ShowControllerNew, 0)
            setOnClickListener(ShowClickListener(this@ShowControllerNew, ShowClickListener.PLAY_CLICK))
        }
        watchedProgressBar = findView(R.id.showPageNew_watchedProgressBar)
        buttonEpisodes = findView<TextView>(R.id.showPageNew_buttonEpisodes)?.apply {
            onFocusChangeListener = FocusChangeListener(this@ShowControllerNew, 1)
            setOnClickListener(ShowClickListener(this@ShowControllerNew, ShowClickListener.EPISODES_CLICK))
        }
        buttonSimilar = findView<TextView>(R.id.showPageNew_buttonSimilar)?.apply {
            onFocusChangeListener = FocusChangeListener(this@ShowControllerNew, 2)
            setOnClickListener(ShowClickListener(this@ShowControllerNew, 2))
        }
        buttonFavourites = findView<TextView>(R.id.showPageNew_buttonFavourites)?.apply {
            setOnClickListener(FavouriteClickListener(this@ShowControllerNew))
            nextFocusDownId = R.id.showPageNew_buttonFavourites

            onFocusChangeListener = FocusChangeListener(this@ShowControllerNew, 3)
        }
        buttonFavouritesIcon = findView(R.id.showPageNew_buttonFavouritesIcon)

        sponsorIntroView = findView(R.id.showPageNew_sponsorIntroView)
        sponsorImageView = findView(R.id.showPageNew_sponsorImageView)
        distroTopView = findView(R.id.showPageNew_distroTopView)
        distroBottomView = findView(R.id.showPageNew_distroBottomView)

        playEntryAnimation()
    }

    companion object {
        /**
         * Sets the text and hides the view when the value is null or empty. A value of only spaces
         * stays visible.
         */
        private fun TextView.setTextOrHide(textValue: String?) {
            text = textValue

            visibility = if (textValue.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * Cancels the presenter's load job and hides the loader. The entry animation plays only on
         * an initial load without a deep link while needsAnimation is still true; every other case
         * gets the end state directly. The animator set is built again if none exists yet.
         * needsAnimation is cleared, so repeated calls for the same page only apply the end state.
         */
        fun onContentReady(
            controller: ShowControllerNew,
            deeplinkData: Boolean,
            viewState: ShowPresenterNew.ViewState.ShowPage,
        ) {
            val presenter = controller.presenter

            // The pending load is cancelled and the loader hidden.
            presenter.loadJob?.cancel()
            presenter.view?.setLoaderVisible(0L, false)

            when {
                deeplinkData || !viewState.isInitialLoading || !controller.needsAnimation -> {
                    controller.setEndAnimationState()
                }
                else -> {
                    if (controller.entryAnimatorSet == null) {
                        controller.playEntryAnimation()
                    }

                    controller.entryAnimatorSet?.start()
                }
            }

            controller.needsAnimation = false
        }
    }

    /**
     * Delivered on the main thread while the controller is registered, that is, between onAttach
     * and onDetach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SavedItemsUpdatedEvent) {

    }
}
