/*
 * Lists the user's consumer profiles in a grid. Tapping a profile switches the active profile, and
 * the user can add or edit profiles in AddProfileActivity. loadProfiles fetches the profiles into
 * the profile manager and then resizes the grid, because getColumnCount depends on how many
 * profiles are held. Results from the add screen (request 1) and the edit screen (request 2)
 * reload the list. They may also set profileSwitched, which makes finish open HomeActivity as
 * well.
 */
package nz.co.obretor.ondemand.play.ui.profiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apiclient.ApiClientProvider
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.ConsumerProfile
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import observers.SingleResultObserver
import profilelist.ProfilesAdapter
import schedulers.MainSchedulers
import scrollwrapper.ScrollViewWrapper
import touchhelper.RecyclerTouchHelper

class ProfilesActivity : BaseActivity() {

    var profileSwitched = false

    lateinit var segmentHelper: SegmentHelper
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var profilesAdapter: ProfilesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profiles)

        super.onCreate(savedInstanceState)

        val isEditMode = intent.getBooleanExtra("INTENT_EDIT_MODE", false)
        segmentHelper = SegmentHelper(this, if (isEditMode) PageType.ManageProfile else PageType.SwitchProfile)

        val profilesRecyclerView = findViewById<RecyclerView>(R.id.profiles_recycler_view)

        profilesAdapter = ProfilesAdapter(
                { consumerProfileId ->
                    val currentProfileId = OnDemandApp.instance.userPreferences.getConsumerProfileId()

                    // Tapping the profile that is already active just closes the screen, with no
                    // session refresh.
                    if (currentProfileId == consumerProfileId) {
                            finish()
                    } else {
                        // The switch event is not tracked when the screen was opened with
                        // key.login set.
                        if (!intent.getBooleanExtra("key.login", false)) {
                            segmentHelper.trackEvent("profile_switch")
                        }

                        showLoadingScreen()

                        // The new id is stored and the last updated time is reset to 0 before the
                        // session refresh is requested.
                        OnDemandApp.instance.userPreferences.let {
                            it.setConsumerProfileId(consumerProfileId)
                            it.setLastUpdatedTime(0)
                        }

                        ApiClientProvider.get().refreshSession()
                                .observeOn(MainSchedulers.mainThread())
                                .subscribe(
                                        {
                                            returnToHome(this)
                                        },
                                        {
                                            returnToHome(this)
                                        }
                                )
                    }
                },
                {
                    startActivityForResult(AddProfileActivity.createIntent(this, false, false), 1)
                    segmentHelper.trackEvent("profile_start")
                },
                {
                    val intent = Intent(this, AddProfileActivity::class.java)
                    intent.putExtra("INTENT_CONSUMER_PROFILE", it)
                    // Request code 2 marks the edit flow. onActivityResult checks its result for a
                    // changed restriction or a deletion.
                    startActivityForResult(intent, 2)
                },
                {
                    // Update the tracked page type for the new mode
                    segmentHelper = SegmentHelper(this, if (it) PageType.ManageProfile else PageType.SwitchProfile)
                },
                isEditMode
        )

        profilesRecyclerView.adapter = profilesAdapter

        gridLayoutManager = GridLayoutManager(this, getColumnCount(), GridLayoutManager.VERTICAL, false)
        // The first and last adapter positions each take a whole row, and every position in
        // between takes one column. For example, with five items and three columns, positions 0
        // and 4 span three and positions 1 to 3 span one each. With no adapter attached, the
        // last-position test compares against null and fails.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == 0) {
                    gridLayoutManager.spanCount
                } else if (position == profilesRecyclerView.adapter?.let { it.itemCount - 1 }) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        }

        profilesRecyclerView.layoutManager = gridLayoutManager

        val profilesConstraintLayout = findViewById<ScrollView>(R.id.profiles_scroll_view)
        RecyclerTouchHelper(ScrollViewWrapper(profilesConstraintLayout))

        // Back button
        findViewById<View>(R.id.profiles_back).setOnClickListener { finish() }

        loadProfiles(false)

        // Promo
        val promoView = findViewById<View>(R.id.profiles_promo)
        // The promo shows at most once. Its flag is written false as soon as the promo is shown,
        // so later launches skip it even if it was never dismissed.
        val needToShowProfilePromo = OnDemandApp.instance.userPreferences.needToShowProfilePromo()
        if (needToShowProfilePromo) {
            promoView.visibility = View.VISIBLE
            OnDemandApp.instance.userPreferences.sharedPreferences
                    .edit()
                    .putBoolean("KEY_NEED_TO_SHOW_PROFILE_PROMO", false)
                    .apply()
        }

        promoView.findViewById<Button>(R.id.profiles_promo_dismiss).setOnClickListener { promoView.visibility = View.GONE }
    }

    /**
     * The loading screen is shown and dismissed only when showLoading is true. On error nothing
     * else changes, and the grid keeps its current data.
     */
    fun loadProfiles(showLoading: Boolean) {
        if (showLoading) {
            showLoadingScreen()
        }
        ApiClientProvider.get().getConsumerProfiles()
                .observeOn(MainSchedulers.mainThread())
                .subscribe(object : SingleResultObserver<List<ConsumerProfile>>() {
                    override fun onError(t: Throwable) {
                        if (showLoading) {
                            dismissLoadingScreen()
                        }
                    }

                    override fun onSuccess(consumerProfiles: List<ConsumerProfile>) {
                        // Profiles are stored first because getColumnCount reads their count. For
                        // example, on a large screen, going from one profile to two changes the
                        // span count from 2 to 3 before the adapter rebinds.
                        OnDemandApp.instance.profileManager().setProfiles(consumerProfiles)
                        gridLayoutManager.spanCount = getColumnCount()
                        profilesAdapter.notifyDataSetChanged()
                        if (showLoading) {
                            dismissLoadingScreen()
                        }
                    }
                })
    }

    /**
     * Small screens always use two columns. Large screens use three, or two when exactly one
     * profile is held, so zero profiles also gives three.
     */
    fun getColumnCount(): Int {
        if (!OnDemandApp.instance.isLargeScreen) {
            return 2
        }
        val numberOfProfiles = OnDemandApp.instance.profileManager().profiles.size
        // Use two columns when there is only one profile
        return if (numberOfProfiles == 1) 2 else 3
    }

    /**
     * HomeActivity is opened after the normal finish whenever profileSwitched was set by an edit
     * result. In that case the back button and a tap on the same profile also lead home.
     */
    override fun finish() {
        super.finish()
        if (profileSwitched) {
            returnToHome(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK from request 1 or 2 triggers a reload with the loading screen.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1 || requestCode == 2) {
                loadProfiles(true)

                if (data != null) {
                    if (requestCode == 2) {
                        val editProfileId = data.getStringExtra("INTENT_EDIT_PROFILE_ID")
                        // Changing the content restriction of the active profile is treated like a
                        // profile switch when finish runs. Otherwise, if the returned flags say
                        // the user's own profile was deleted, the adapter leaves edit mode and
                        // redraws.
                        if (editProfileId == OnDemandApp.instance.activeProfileId() && data.getBooleanExtra("INTENT_PROFILE_CONTENT_RESTRICTION_CHANGED", false)) {
                            profileSwitched = true
                        } else if (data.getBooleanExtra("INTENT_PROFILE_DELETED", false) && data.getBooleanExtra("INTENT_MY_PROFILE_DELETED", false)){
                            profilesAdapter.editable = false
                            profilesAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    companion object {

        fun createIntent(context: Context, editMode: Boolean): Intent {
            return Intent(context, ProfilesActivity::class.java)
                    .putExtra("INTENT_EDIT_MODE", editMode)
        }

        /**
         * Starts HomeActivity marked with INTENT_PROFILE_SWITCHED and fades the transition. It
         * does not finish the given activity itself.
         */
        fun returnToHome(activity: ProfilesActivity) {
            val intent = HomeActivity.createIntent(activity, replaceStack = false, forceHomePageForEntitlements = true)
            intent.putExtra("INTENT_PROFILE_SWITCHED", true)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.episode_fade_in, R.anim.episode_fade_out)
        }
    }
}
