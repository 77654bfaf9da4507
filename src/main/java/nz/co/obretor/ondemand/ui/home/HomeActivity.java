/*
 * Runs the home screen on top of the drawer base class. onCreate sets the layout before the base
 * onCreate so the drawer views exist. It then adds one of four home fragments on a fresh start,
 * treats any URL extra as a deep link, and either opens the profile picker or refreshes the
 * HomeViewModel. onNewIntent marks a profile switch and clears the shared menu cache. onResume
 * then posts navigation to HOME, and otherwise schedules a data refresh, follows a pending deep
 * link and releases a pending Cast event. Companion.createIntent builds the intents that start it.
 */
package nz.co.obretor.ondemand.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import homeui.HeroCtaFragment;
import homeui.HeroCtaTvFragment;
import homeui.HomeFragment;
import homeui.HomeTvFragment;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.deeplink.DeepLinkParseActivity;
import nz.co.obretor.ondemand.events.NavigateEvent;
import nz.co.obretor.ondemand.model.DeepLink;
import nz.co.obretor.ondemand.play.ui.profiles.ProfilesActivity;
import nz.co.obretor.ondemand.tv.R;

import kotlinsupport.DefaultConstructorMarker;

import homeviewmodel.HomeViewModel;

import homeevents.DataRefreshEvent;
import homeevents.DelayedCastEvent;

import appstate.AppForegroundState;

@SuppressWarnings("Convert2Diamond")
public final class HomeActivity extends BaseActivityWithMenu {

    public static final Companion Companion = new Companion(null);

    public HomeViewModel homeViewModel;

    /**
     * Set by onNewIntent and not cleared in this class; once true, every onResume posts a HOME
     * navigation and returns early.
     */
    public boolean profileSwitched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // Only on a fresh start, since after recreation the fragment manager restores the previous
        // fragment. The toggle picks the hero variant and isTv the TV variant; for example, toggle
        // on with isTv false gives HeroCtaFragment.
        if (null == savedInstanceState) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_activity_container,
                    OnDemandApp.instance.isToggleEnabled("mobile-ux-hero-cta")
                            ? OnDemandApp.instance.isTv ? new HeroCtaTvFragment() : new HeroCtaFragment()
                            : OnDemandApp.instance.isTv ? new HomeTvFragment() : new HomeFragment()).commit();
        }

        // Keys are tried in order uri, url, contentUrl; the first one found stops the search, so
        // later keys stay in the intent.
        String url = consumeExtra("uri");
        if (url == null) {
            url = consumeExtra("url");
        }
        if (url == null) {
            url = consumeExtra("contentUrl");
        }
        if (url != null) {
            Intent intent = DeepLinkParseActivity.router.createIntentFromUrl(this, url);
            if (intent != null) {
                finishPictureInPictureTask();
                startActivity(intent);
            }
        }

        boolean multipleProfiles = OnDemandApp.instance.getProfileManager().profiles.size() > 1;

        // && binds tighter than ||: the promo alone opens the picker, while the intent flag also
        // needs more than one profile; with the flag set, a single profile and no promo, the view
        // model is refreshed instead.
        if (getIntent().getBooleanExtra("INTENT_SHOW_PROFILE", false) && multipleProfiles
                || OnDemandApp.instance.preferences.shouldShowProfilePromo()) {
            Intent intent = ProfilesActivity.Companion.createIntent(this, false);
            intent.putExtra("key.login", true);
            startActivity(intent);
        } else if (homeViewModel != null) {
            homeViewModel.refresh();
        }
    }

    /**
     * Reads and removes a string extra, so later reads of the same intent return null and the URL
     * is acted on once.
     */
    public final String consumeExtra(String key) {
        final Intent intent = getIntent();
        String extra = intent.getStringExtra(key);
        intent.removeExtra(key);
        return extra;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("INTENT_PROFILE_SWITCHED", false)) {
            profileSwitched = true;

            // Drops the shared cache so the next loadMenu fetches the menu for the new profile.
            cachedMenu = null;

            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppForegroundState.homeVisible = false;
    }

    @Override
    public void onResume() {
        // Set before super.onResume so code run during the base resume already sees home as
        // visible.
        AppForegroundState.homeVisible = true;
        super.onResume();
        if (profileSwitched || OnDemandApp.instance.isRestartPending()) {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.HOME));
            return;
        }

        OnDemandApp.postDelayed(new DataRefreshEvent(), 300);

        boolean multipleProfiles = OnDemandApp.instance.getProfileManager().profiles.size() > 1;
        final DeepLink deepLink = OnDemandApp.instance.pendingDeepLink;
        Uri uri = deepLink == null ? null : deepLink.getUri();
        // The pending deep link is followed only when no promo is due, the intent did not ask for
        // the picker and more than one profile exists; otherwise it stays pending for a later
        // resume.
        if (uri != null && !OnDemandApp.instance.preferences.shouldShowProfilePromo()) {
            if (getIntent().getBooleanExtra("INTENT_SHOW_PROFILE", false) != true && multipleProfiles == true) {
                Intent intent = DeepLinkParseActivity.router.createIntentFromUri(this, uri);
                OnDemandApp.instance.pendingDeepLink = null;
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
        // Removed after the check so later resumes treat the intent as not asking for the picker.
        getIntent().removeExtra("INTENT_SHOW_PROFILE");

        if (uri == null) {
            // Considered only without a deep link; the seen flag defaults to true except on a
            // first install.
            if (OnDemandApp.instance.preferences.prefs.getBoolean("KEY_SEEN_CAST_OVERLAY", !OnDemandApp.instance.preferences.isFirstInstall) || !OnDemandApp.instance.castHelper.canConnect()) {
                final OnDemandApp app = OnDemandApp.instance;
                boolean resetCastState = false;
                // Take and clear the pending flag atomically
                synchronized (app) {
                    if (app.castEventPending) {
                        app.castEventPending = false;
                        resetCastState = true;
                    }
                }
                if (resetCastState) {
                    OnDemandApp.postDelayed(new DelayedCastEvent(), 300);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * With clearTop, FLAG_ACTIVITY_CLEAR_TOP brings back an existing home activity; otherwise
         * the task is cleared and HomeActivity starts as its root.
         */
        public final Intent createIntent(Context context, boolean showProfile, boolean clearTop) {
            Intent intent = new Intent(context, HomeActivity.class);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            Intent extra = intent.putExtra("INTENT_SHOW_PROFILE", showProfile);
            return extra;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
