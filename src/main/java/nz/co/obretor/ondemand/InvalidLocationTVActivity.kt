/*
 * Shows a dead-end screen with one button that closes every activity in the task through
 * finishAffinity. The second button is hidden, and Back does the same as the button. The screen
 * finishes itself when paused, unless it is already finishing or destroyed.
 */
package nz.co.obretor.ondemand

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.welveza.core4.extensions.setOnDebounceClickListener
import nz.co.obretor.ondemand.tv.R

class InvalidLocationTVActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    var primaryButton: Button? = null
    var secondaryButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invalid_location_tv)
        primaryButton = findViewById(R.id.actionPrimary)
        secondaryButton = findViewById(R.id.actionSecondary)
        primaryButton?.let {
            it.setText(getString(R.string.tv_decommission_exit))
            it.setOnDebounceClickListener {
                finishAffinity()
            }
        }
        secondaryButton?.visibility = View.GONE
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onPause() {
        super.onPause()
        if (isFinishing.or(isDestroyed).not()) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Focus goes to the exit button so a remote can press it straight away.
        primaryButton?.requestFocus()
    }
}
