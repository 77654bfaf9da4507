/*
 * Hosts the splash, login/register or grace-period-ended fragment in the base activity's content
 * container, chosen by displayMode. onCreate picks the mode from the launch intent or restores it
 * from saved state, then checks Google Play services. When they are available it calls
 * onActivityResult itself, which initialises them and commits the content fragment. A
 * user-resolvable error shows a non-cancelable dialog whose outcome arrives through the same
 * onActivityResult path. While the mode is SPLASH, NavigateEvents either switch the mode and swap
 * in a new fragment or start another activity; in other modes they go to the base class.
 */
package nz.co.obretor.ondemand.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import loginregister.LoginRegisterFragment
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import nz.co.obretor.ondemand.ui.register.RegisterResult
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import org.greenrobot.eventbus.Subscribe

class StartActivity : BaseLoginRegistrationActivity() {
    /**
     * Fragment waiting to be committed; showContentFragment only stores it here and
     * showCurrentFragment does the commit.
     */
    private var currentFragment: Fragment? = null
    enum class DisplayMode {
        SPLASH, LOGIN_REGISTER, LOGIN_GRACE_END,
    }

    private var errorDialog: Dialog? = null
    private var displayMode: DisplayMode? = null

    /**
     * A null mode falls to the else branch and yields the login/register fragment; every mode
     * except SPLASH also runs the location check here.
     */
    override fun createContentFragment(): Fragment {
        return when (displayMode) {
            DisplayMode.SPLASH -> SplashFragment()
            DisplayMode.LOGIN_GRACE_END -> {
                checkLocationAndDisplayError()
                RegisterCompleteFragment.create(RegisterResult.LOGIN_GRACE_PERIOD_ENDED, null)
            }
            else -> {
                checkLocationAndDisplayError()
                LoginRegisterFragment()
            }
        }
    }

    /**
     * The location check is skipped on the splash screen and runs on resume in the other modes.
     */
    override fun checkLocationOnResume() {
        if (displayMode != DisplayMode.SPLASH) {
            checkLocationAndDisplayError()
        }
    }

    override fun showContentFragment(frag: Fragment) {
        currentFragment = frag
    }

    private fun showCurrentFragment() {
        // If nothing is stored yet, a fragment is built for the current displayMode before
        // committing.
        if (currentFragment == null) {
            showContentFragment(createContentFragment())
        }
        // commitAllowingStateLoss doesn't throw when called after the state is saved, for example
        // from onActivityResult or an event, but that transaction may then be lost on restore.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.base_login_registration_activity_content, currentFragment!!)
            .commitAllowingStateLoss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val playServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(this)
            // Either result counts as available. From onCreate the resultCode is
            // ConnectionResult.SUCCESS (0), not RESULT_OK (-1), so the fresh availability check is
            // what passes.
            if (resultCode == Activity.RESULT_OK || playServicesAvailable == ConnectionResult.SUCCESS) {
                OnDemandApp.getInstance().playServices.initialise()
            } else {
                OnDemandApp.getInstance().playServices.playServicesUnavailable()
            }

            showCurrentFragment()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // ACTION_MAIN, the launcher entry, starts in SPLASH; any other action, including a null
        // one, opens login/register directly.
        displayMode = if (savedInstanceState == null) {
            when (intent.action) {
                Intent.ACTION_MAIN -> DisplayMode.SPLASH
                else -> DisplayMode.LOGIN_REGISTER
            }
        } else {
            savedInstanceState.getSerializable(SAVED_STATE_KEY) as DisplayMode
        }

        super.onCreate(savedInstanceState)

        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val playServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // With services available, this reuses the result handler so initialisation and the first
        // fragment commit follow one path.
        if (playServicesAvailable == ConnectionResult.SUCCESS) {
            // Initialise normally
            onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, playServicesAvailable, null)
        } else if (googleApiAvailability.isUserResolvableError(playServicesAvailable)) {
            // getErrorDialog can return null, hence the separate null check below.
            if (errorDialog == null) {
                errorDialog = googleApiAvailability
                    .getErrorDialog(this, playServicesAvailable, REQUEST_GOOGLE_PLAY_SERVICES)
            }

            if (errorDialog != null) {
                // Not cancelable, so the user has to go through the resolution, whose result comes
                // back to onActivityResult with REQUEST_GOOGLE_PLAY_SERVICES.
                errorDialog!!.setCancelable(false)
                if (!errorDialog!!.isShowing) {
                    errorDialog!!.show()
                }
            }
        } else {
            // An unresolvable error marks services unavailable and shows the library's error
            // string as a long toast.
            OnDemandApp.getInstance().playServices.playServicesUnavailable()
            Toast.makeText(
                this, googleApiAvailability.getErrorString(playServicesAvailable),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate, so a recreated activity keeps its mode instead of re-deriving it
        // from the intent.
        outState.putSerializable(SAVED_STATE_KEY, displayMode)
    }

    override fun onDestroy() {
        // Dismissed here so the dialog doesn't outlive the activity's window.
        errorDialog?.dismiss()
        errorDialog = null
        super.onDestroy()
    }

    @Subscribe
    override fun onEvent(event: NavigateEvent) {
        // A LOGIN_REGISTER request while already in that mode is ignored; only the SPLASH mode
        // handles events here, and any other mode passes them to the base class.
        val screen = event.to
        if (screen == Screen.LOGIN_REGISTER && displayMode == DisplayMode.LOGIN_REGISTER) {
            // We're already where we need to be
            return
        } else if (displayMode == DisplayMode.SPLASH) {
            // Screens with no branch here are ignored while the splash is showing.
            when (screen) {
                Screen.LOGIN_REGISTER -> {
                    if (displayMode != DisplayMode.LOGIN_REGISTER) {
                        // The mode is set before createContentFragment so it builds the
                        // login/register fragment, which is then stored and committed.
                        displayMode = DisplayMode.LOGIN_REGISTER
                        showContentFragment(createContentFragment())
                        showCurrentFragment()
                    }
                }
                Screen.LOGIN_GRACE_PERIOD_ENDED -> {
                    if (displayMode != DisplayMode.LOGIN_GRACE_END) {
                        displayMode = DisplayMode.LOGIN_GRACE_END
                        showContentFragment(createContentFragment())
                        showCurrentFragment()
                    }
                }
                // Starts LoginActivity on top; displayMode stays SPLASH, so this activity keeps
                // handling later events.
                Screen.LOGIN -> {
                    val loginActivity = Intent(this, LoginActivity::class.java)
                    startActivity(loginActivity)
                }
                Screen.HOME -> {
                    val homeIntent = HomeActivity.createIntent(
                        this,
                        false,
                        false
                    )

                    // Extras from the event are copied onto the home intent so HomeActivity
                    // receives them.
                    val navigateEventExtras = event.extras
                    if (navigateEventExtras != null) {
                        homeIntent.putExtras(navigateEventExtras)
                    }

                    startActivity(homeIntent)
                }
                Screen.EXTERNAL_LINK -> {
                    val webViewIntent = Intent(this, WebViewActivity::class.java)
                    startActivity(webViewIntent)
                }
                else -> {}
            }
        } else {
            super.onEvent(event)
        }
    }

    companion object {
        /**
         * Bundle key for displayMode, written in onSaveInstanceState and read in onCreate.
         */
        const val SAVED_STATE_KEY = "saved_dm"
        /**
         * Request code passed to the Play services error dialog and matched in onActivityResult.
         */
        private const val REQUEST_GOOGLE_PLAY_SERVICES = 9001
    }
}
