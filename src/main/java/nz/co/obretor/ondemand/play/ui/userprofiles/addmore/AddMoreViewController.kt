/*
 * Shows a screen for adding and editing profiles. It has a grid fed by an adapter given an add
 * callback and an edit callback, a footer for creating a kids profile, and a button that pops the
 * controller. Each add or edit launches AddProfileActivity for a result. An OK result fetches the
 * profiles again on the main thread and stores them in the profile manager; the grid's span count,
 * the footer's visibility and the button label are then recomputed from the new count. The fields
 * are set in createContentView, and segmentHelper in onAttach, before any callback or result uses
 * them.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.addmore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import b0.MainSchedulers
import j6.programmaticallySetText
import l3.AddMoreAdapter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import p5.ResultObserver
import z2.ApiClientProvider

class AddMoreViewController(args: Bundle): BaseController(args) {

    lateinit var addMoreAdapter: AddMoreAdapter
    lateinit var kidsContainer: RelativeLayout
    lateinit var continueButton: Button
    lateinit var gridLayoutManager: GridLayoutManager

    lateinit var segmentHelper: SegmentHelper

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Keeps one SegmentHelper across repeated attaches instead of building a new one each time
        // the view attaches.
        if (::segmentHelper.isInitialized) return
        segmentHelper = SegmentHelper(activity, PageType.OnBoardingManageProfile)
    }


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_add_more_profile, container, false)

        view.findViewById<ImageView>(R.id.add_more_logo).setOnClickListener {
            //don't let the user press the back button if they haven't selected at least one profile
            if (OnDemandApp.accounts.profileManager().profiles.isNotEmpty()) {
                router.popCurrentController()
            }
        }

        val addMoreRecyclerView = view.findViewById<RecyclerView>(R.id.add_more_recycler_view)

        // request code 1 adds a profile, request code 2 edits one
        addMoreAdapter = AddMoreAdapter({
            // The add callback uses segmentHelper, so it relies on onAttach having run; the event
            // records that the kids shortcut was not used.
            segmentHelper.trackEvent(
                "profile_start",
                mapOf("addKidsShortcut" to "false")
            )
            val intent = AddProfileActivity.createIntent(activity as Context, true, false)
            startActivityForResult(intent, 1)
            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
        },
        { consumerProfile: ConsumerProfile ->
                val editProfile = Intent(activity as Context, AddProfileActivity::class.java)
                // Editing builds its intent directly rather than through createIntent and passes
                // the chosen profile under this extra key.
                editProfile.putExtra("INTENT_CONSUMER_PROFILE", consumerProfile)
                startActivityForResult(editProfile, 2)
                activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
            })

        addMoreRecyclerView.adapter = addMoreAdapter
        // The starting column count comes from the profile count at inflation time;
        // onActivityResult recomputes it after each successful change.
        gridLayoutManager = GridLayoutManager(activity, getSpanCount(), RecyclerView.VERTICAL, false)
        addMoreRecyclerView.layoutManager = gridLayoutManager

        kidsContainer = view.findViewById(R.id.add_more_kids_container)
        val footerDescription = SpannableString(view.context.getString(R.string.create_a_kids_profile_and_set_up_content_controls))
        val kidsProfileText = view.context.getString(R.string.create_a_kids_profile)
        // The footer sentence must contain the kids phrase, since indexOf returns -1 otherwise and
        // the span range would be invalid; if the phrase starts at index 10 with length 21, the
        // underline covers 10 to 31.
        val underlineStart = footerDescription.indexOf(kidsProfileText)
        footerDescription.setSpan(UnderlineSpan(), underlineStart, kidsProfileText.length + underlineStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.add_more_footer_description).text = footerDescription
        kidsContainer.setOnClickListener {
            // Uses the same add request code as the grid, but with the third createIntent argument
            // true, so both paths share one result branch.
            startActivityForResult(AddProfileActivity.createIntent(activity as Context, true, true), 1)
            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
        }

        continueButton = view.findViewById(R.id.add_more_footer_continue)
        continueButton.setOnClickListener {
            router.popCurrentController()
        }

        return view
    }


    // back navigation is blocked on this screen
    override fun handleBack(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so adds and edits both refresh; a cancelled or failed
        // activity leaves the screen unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // The overlay stays up until the fetch ends, and both onSuccess and onError hide it.
        showOverlay()
        ApiClientProvider.getInstance().getConsumerProfiles()
            .observeOn(MainSchedulers.mainThread())
            .subscribe(object : ResultObserver<List<ConsumerProfile>>() {
                override fun onSuccess(t: List<ConsumerProfile>) {
                    // The list is stored first so that getSpanCount and the size checks below read
                    // the fresh profiles.
                    OnDemandApp.accounts.profileManager().updateProfiles(t)
                    gridLayoutManager.spanCount = getSpanCount()
                    addMoreAdapter.notifyDataSetChanged()

                    // With two or more profiles, the kids footer is hidden and the button reads
                    // continue; with one or none, the footer shows and the button offers to skip.
                    kidsContainer.visibility =
                        if (OnDemandApp.accounts.profileManager().profiles.size > 1) View.GONE else View.VISIBLE
                    continueButton.programmaticallySetText(
                            if (OnDemandApp.accounts.profileManager().profiles.size > 1) R.string.dialog_continue else R.string.skip_for_now
                    )

                    hideOverlay()
                }

                // A failed fetch keeps the previous list and layout.
                override fun onError(e: Throwable) {
                    hideOverlay()
                }
            })
    }


    /**
     * For example, a tablet with one profile gets 2 columns and one with 0 or 4 profiles gets 3; a
     * non-tablet always gets 2.
     */
    fun getSpanCount(): Int = when(OnDemandApp.accounts.isTablet){
        true -> when(OnDemandApp.accounts.profileManager().profiles.size){
            1 -> 2
            else -> 3
        }
        false -> 2
    }


    companion object


}
