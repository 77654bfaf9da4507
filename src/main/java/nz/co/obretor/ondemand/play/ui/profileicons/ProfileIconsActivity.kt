/*
 * Shows a grid of profile icons received through the launching intent and returns the icon the
 * user taps as the activity result. The adapter's callback sets RESULT_OK with the chosen icon and
 * finishes. The back button finishes without setting a result.
 */
package nz.co.obretor.ondemand.play.ui.profileicons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import iconlist.ProfileIconsAdapter
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.ProfileIcon
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import scrollwrapper.ScrollViewWrapper
import touchhelper.RecyclerTouchHelper

class ProfileIconsActivity: BaseActivity() {

    lateinit var recyclerView: RecyclerView

    override fun doSplashNotificationCheck() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_icons)

        recyclerView = findViewById(R.id.profile_icons_recycler)
        // Large screens get four columns and others get three. The span lookup below reads this
        // value back through spanCount.
        val columnCount = if (OnDemandApp.instance.isLargeScreen) 4 else 3
        val layoutManager = GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        layoutManager.spanSizeLookup = IconSpanSizeLookup(layoutManager)

        val profileIconsContainer = findViewById<ScrollView>(R.id.profile_icons_container)
        RecyclerTouchHelper(ScrollViewWrapper(profileIconsContainer))

        // The same key receives the icon list and returns the chosen icon. If the extra is absent
        // or is not a List, onCreate returns here, before the adapter and the back button listener
        // are set.
        val profileIcons = intent.getSerializableExtra(RESULT_PROFILE_ICON) as? List<ProfileIcon> ?: return
        val selectedId = intent.getStringExtra(INTENT_SELECTED_PROFILE_ICON_ID) ?: ""

        recyclerView.adapter = ProfileIconsAdapter(profileIcons, selectedId, {
            val resultIntent = Intent().putExtra(RESULT_PROFILE_ICON, it)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })

        findViewById<View>(R.id.profile_icons_back).setOnClickListener {
            finish()
        }
    }

    // The first item spans the full row, every other item takes one column
    class IconSpanSizeLookup(private val manager: GridLayoutManager): GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // With four columns, position 0 spans all four and each later icon spans one.
            return if (position == 0) manager.spanCount else 1
        }
    }

    companion object {
        const val RESULT_PROFILE_ICON = "RESULT_PROFILE_ICON"
        const val INTENT_SELECTED_PROFILE_ICON_ID = "INTENT_SELECTED_PROFILE_ICON_ID"
    }
}
