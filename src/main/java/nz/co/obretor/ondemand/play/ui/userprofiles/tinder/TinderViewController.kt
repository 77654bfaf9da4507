/*
 * Hosts the show-selection screen. It creates a TinderPresenter, sets itself as that presenter's
 * view and controller on attach, and clears both on detach. On an attach with no module yet, it
 * reads registration info from its args, sets the greeting title and requests the onboarding page,
 * which TinderLoadObserver turns into a module. Later attaches reuse the stored module.
 * showModules builds the grid and then makes the content, bar and logo visible once the overlay is
 * gone.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.tinder

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import b0.MainSchedulers

import j6.DimensionUtil

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.play.model.support.RegistrationInfo
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.util.SegmentHelper

import p3.TinderCardAdapter
import p3.TinderPresenter
import p3.TinderView

import x4.AppForegroundState

import z2.ApiClientProvider

class TinderViewController(args: Bundle) : BaseController(args), TinderView {

    /**
     * The presenter lives as long as this controller, so its module survives detach and reattach
     * and lets onAttach skip the page request.
     */
    private val presenter = TinderPresenter()
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    private var tinderButton: Button? = null
    private var titleView: TextView? = null

    override val context: Context
        get() = activity as Context

    override fun onAttach(view: View) {
        super.onAttach(view)

        presenter.view = this
        presenter.segmentHelper = SegmentHelper(context, PageType.OnBoardingShowSelection)
        presenter.attachController(this)

        showOverlay()

        val bundle = getArgs()
        presenter.controller?.showOverlay()
        val module = presenter.module
        // Fetch the onboarding page only when no module has been loaded yet
        if (module == null) {
            // Registration info comes from the args under extra_user_dto, and its first name fills
            // the title string.
            presenter.registrationInfo = bundle.get("extra_user_dto") as RegistrationInfo?
            presenter.view?.context?.getString(R.string.tinder_title, presenter.registrationInfo?.firstName)?.let {
                presenter.view?.setTitle(it)
            }
            ApiClientProvider.pageApi().service.onBoardingPage()
                .observeOn(MainSchedulers.mainThread())
                .subscribe(TinderLoadObserver(presenter))
        } else {
            presenter.view?.showModules(module)
            presenter.onModuleReady()
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        presenter.view = null
        presenter.controller = null
    }

    override fun onContentReady() {
        // The content, bar and logo become visible only after the overlay has finished hiding.
        hideOverlay {
            val nestedScrollView = view?.findViewById<androidx.core.widget.NestedScrollView>(R.id.fragment_tinder_content)
            nestedScrollView?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.fragment_tinder_bar)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.fragment_tinder_logo)?.visibility = View.VISIBLE
            // The zero-velocity fling is posted to the main looper, so it runs on a later pass
            // after the visibility changes above.
            Handler(Looper.getMainLooper()).post { nestedScrollView?.fling(0) }
        }
    }

    /**
     * Every back press returns true and is reported as handled.
     */
    override fun handleBack(): Boolean {
        return true
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View? {
        val view = inflater.inflate(R.layout.fragment_tinder, container, false)

        titleView = view.findViewById(R.id.tinder_title)
        recyclerView = view.findViewById(R.id.tinder_show_grid)
        tinderButton = view.findViewById(R.id.tinder_button)
        val optInLaterButton = view.findViewById<View>(R.id.fragment_tinder_logo) as ImageView
        optInLaterButton.setOnClickListener { presenter.optInLater() }
        tinderButton?.setOnClickListener { presenter.nextClicked() }

        return view
    }

    override fun showModules(module: Module) {
        // && binds tighter than ||, so a TV always gets columnsWide, while a tablet gets it only
        // when the wide layout is active.
        val landscape = OnDemandApp.deviceType.isTv || OnDemandApp.deviceType.isTablet && AppForegroundState.isWideLayout
        recyclerView.layoutManager = if (landscape) androidx.recyclerview.widget.GridLayoutManager(context, AppForegroundState.columnsWide) else androidx.recyclerview.widget.GridLayoutManager(context, AppForegroundState.columnsNarrow)
        // The decoration is added only once because showModules runs again on each reattach;
        // without this check, the spacing would stack.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets 7.5dp left and right and 5dp top and bottom, so neighbouring
                    // cards end up 15dp apart horizontally and 10dp apart vertically.
                    val horizontalSpacing = DimensionUtil.dpToPx(recyclerView.context, 7.5f)
                    val verticalSpacing = DimensionUtil.dpIntToPx(recyclerView.context, 5)
                    outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing)
                }
            })
        }
        recyclerView.adapter = TinderCardAdapter(context, presenter)
        onContentReady()
    }

    /**
     * A retry only shows the overlay; no request is made here.
     */
    override fun onRetry() {
        showOverlay()
    }

    override fun setButtonText(title: String) {
        tinderButton?.text = title
    }

    override fun setTitle(title: String) {
        titleView?.text = title
    }
}
