/*
 * Hosts the play app's screens as Conductor controllers inside one container, on top of a base
 * activity that supplies the menu, toolbar and drawer. onCreate attaches the router and, on a
 * fresh start, picks the root screen by login state: home for signed-in users, registration
 * otherwise. Profile loading, Back handling and the registration layout all check the router
 * first, so their behaviour depends on which controller is on top. Error events close the activity
 * outright when it was opened with a deep_link extra.
 */
package nz.co.obretor.ondemand.play.ui.main;

import actionbar.ActionBarProvider;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;

import home.HomeViewController;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.common.exception.TVNZException;
import nz.co.obretor.ondemand.play.ui.userprofiles.addmore.AddMoreViewController;
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterViewController;
import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu;

import org.greenrobot.eventbus.Subscribe;

import profilesetup.ProfileSetupViewController;

import viewutils.ViewInflater;

public final class MainPlayActivity extends BaseActivityWithMenu implements ActionBarProvider {

    @Override
    public void loadProfile() {
        // Profile loading is skipped while the add-more or profile-setup screen is on top; with no
        // router the top is null and the base loading runs as usual.
        Controller topController = getRouter() != null ? ViewInflater.getTopController(getRouter()) : null;
        if (topController instanceof AddMoreViewController || topController instanceof ProfileSetupViewController) {
            return;
        }
        super.loadProfile();
    }

    @Override
    public void onBackPressed() {
        // The router gets the first chance at Back so controllers can pop their own stack; the
        // activity handles it only when the router declines or is missing.
        boolean handleBack = getRouter() != null ? getRouter().handleBack() : false;
        if (!handleBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_play_main);
        super.onCreate(savedInstanceState);
        ViewGroup container = findViewById(R.id.controller_container);
        // Conductor restores any saved back stack from savedInstanceState here, which is why a
        // root is set below only when none was restored.
        setRouter(Conductor.attachRouter(this, container, savedInstanceState));
        if (getRouter() != null && !getRouter().hasRootController()) {
            if (OnDemandApp.Companion.getUserManager().isLoggedIn()) {
                if (getRouter() != null) {
                    // The intent extras go to the root controller, and an empty Bundle is passed
                    // when the intent has none, so the controller always receives a Bundle.
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    getRouter().setRoot(RouterTransaction.Companion.with(new HomeViewController(extras)));
                }
            } else {
                if (getRouter() != null) {
                    Bundle extras2 = getIntent().getExtras();
                    if (extras2 == null) {
                        extras2 = new Bundle();
                    }
                    getRouter().setRoot(RouterTransaction.Companion.with(new RegisterViewController(extras2)));
                }
            }
        }
        // This check runs on every creation, restores included, so a restored registration screen
        // also gets the toolbar hidden and the drawer locked closed.
        Controller topController = getRouter() != null ? ViewInflater.getTopController(getRouter()) : null;
        if ((topController instanceof RegisterViewController ? (RegisterViewController) topController : null) != null) {
            View view = toolbar;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            DrawerLayout drawerLayout = this.drawerLayout;
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Subscribe
    @Override
    public void onEvent(TVNZException error) {
        // An intent with a deep_link extra finishes the activity instead of passing the error on;
        // any other launch falls through to the base handler.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("deep_link")) {
            finish();
            return;
        }
        super.onEvent(error);
    }

}
