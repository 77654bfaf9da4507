/*
 * Shows a version-status notice from an AppVersionStatus passed in the intent, hiding the title
 * and body when blank. With no usable action, the primary button shows the continue or exit label
 * with a DecommissionClickListener. Otherwise the first action drives the primary button through a
 * DispatchClickListener, and the secondary button takes continue or exit. dismissOrContinue either
 * finishes this screen, optionally opening MainTVActivity first, or calls finishAffinity when the
 * status is not dismissible.
 */
package nz.co.obretor.ondemand

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.DecommissionClickListener
import app.callbacks.DispatchClickListener
import com.welveza.core4.extensions.isNotNullOrBlank
import java.util.Date
import nz.co.obretor.ondemand.common.model.AppVersionStatus
import nz.co.obretor.ondemand.tv.R

class DecommissionTVActivity : AppCompatActivity() {
    companion object {}

    /**
     * Set in onCreate; the extra must be present and be an AppVersionStatus, or the cast there
     * throws.
     */
    private lateinit var appVersionStatus: AppVersionStatus

    private var titleView: TextView? = null
    private var bodyView: TextView? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null

    /**
     * Back never opens MainTVActivity: a dismissible status just closes this screen.
     */
    override fun onBackPressed() {
        dismissOrContinue(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_decommission_tv)
        appVersionStatus = intent.getSerializableExtra("extra_app_version_status") as AppVersionStatus

        titleView = findViewById(R.id.decommission_title)
        bodyView = findViewById(R.id.decommission_body)
        primaryButton = findViewById(R.id.actionPrimary)
        secondaryButton = findViewById(R.id.actionSecondary)

        titleView?.apply {
            text = appVersionStatus.status
            visibility = if (appVersionStatus.status.isNotNullOrBlank()) View.VISIBLE else View.GONE
        }
        bodyView?.apply {
            text = appVersionStatus.description
            visibility = if (appVersionStatus.description.isNotNullOrBlank()) View.VISIBLE else View.GONE
        }

        // An action counts only with both href and label non-blank; for example, three actions
        // with one blank label leave two, and only the first is shown.
        val actions = appVersionStatus.actions.filter {
            it.href.isNotNullOrBlank() && it.label.isNotNullOrBlank()
        }
        val continueString = if (appVersionStatus.dismissible) getString(R.string.tv_decommission_continue) else getString(R.string.tv_decommission_exit)

        if (actions.isEmpty()) {
            primaryButton?.apply {
                text = continueString
                setOnClickListener(DecommissionClickListener(this@DecommissionTVActivity, 0))
                // Right-key focus stays on the primary button because the secondary one is hidden.
                nextFocusRightId = R.id.actionPrimary
            }
            secondaryButton?.apply {
                visibility = View.GONE
            }
        } else {
            primaryButton?.apply {
                actions.firstOrNull()?.let { action ->
                    text = action.label
                    setOnClickListener(DispatchClickListener(0, action, this@DecommissionTVActivity))
                } ?: run { visibility = View.GONE }
            }
            secondaryButton?.apply {
                text = continueString
                setOnClickListener(DecommissionClickListener(this@DecommissionTVActivity, 1))
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Leaving the screen finishes it unless it is already finishing or destroyed.
     */
    override fun onPause() {
        super.onPause()
        if (!isFinishing && !isDestroyed) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        primaryButton?.requestFocus()
    }

    fun dismissOrContinue(launchMainActivity: Boolean) {
        if (appVersionStatus.dismissible) {
            if (launchMainActivity) {
                // Records the refresh time in epoch milliseconds before the main screen launches.
                OnDemandApp.shared.lastRefreshMillis = Date().time
                // setFlags(0) clears any flags, so NO_ANIMATION is the only one set.
                val launchIntent = Intent(baseContext, MainTVActivity::class.java).setFlags(0).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                launchIntent.action = Intent.ACTION_MAIN
                startActivity(launchIntent)
                finish()
            }
            finish()
        } else {
            finishAffinity()
        }
    }
}
