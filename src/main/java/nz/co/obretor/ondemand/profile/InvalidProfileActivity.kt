/*
 * Hosts a Conductor router in the activity's content view and shows InvalidProfileController as
 * its only root screen.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import app.profile.ui.InvalidProfileController

class InvalidProfileActivity : AppCompatActivity() {
    lateinit var router: Router

    override fun onBackPressed() {
        // The router handles back first. The activity's default back handling runs only when the
        // router has nothing to pop.
        if (!router.handleBack())
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        router = Conductor.attachRouter(
            this,
            findViewById<ViewGroup>(android.R.id.content),
            savedInstanceState
        )
        // This runs on every onCreate, including a restore from saved state, so any restored top
        // controller is replaced with a new one.
        router.replaceTopController(RouterTransaction.with(InvalidProfileController()))
    }
}
