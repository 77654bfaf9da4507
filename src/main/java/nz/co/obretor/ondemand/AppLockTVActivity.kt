/*
 * Shows a lock screen whose only visible control is an exit button; both its debounced click and
 * the back key call finishAffinity, ending this activity and those below it with the same
 * affinity. Leaving the screen finishes it unless it is already finishing or destroyed, and
 * onResume puts focus on the primary button for remote navigation.
 */
package nz.co.obretor.ondemand

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.welveza.core4.extensions.setOnDebounceClickListener
import nz.co.obretor.ondemand.tv.R

class AppLockTVActivity : AppCompatActivity() {
    companion object {}

    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null

    /**
     * Back skips super, so the default back handling never runs.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_lock_tv)

        primaryButton = findViewById(R.id.actionPrimary)
        secondaryButton = findViewById(R.id.actionSecondary)

        primaryButton?.apply {
            text = getString(R.string.tv_decommission_exit)

            setOnDebounceClickListener {
                finishAffinity()
            }
        }

        secondaryButton?.apply {
            visibility = View.GONE
        }
    }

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
}
