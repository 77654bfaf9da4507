/*
 * Adds a navigation drawer to the home screens: a menu list fed by MenuAdapter, whose click
 * callbacks post NavigateEvents or show the logout dialog. The menu comes from loadMenu. It reuses
 * the static cachedMenu when that belongs to the active profile and is fresh, and otherwise
 * fetches the menu from the API. Either way the result goes to bindMenu, which fills the adapter,
 * sets the toolbar logo and caches network results. onResume and onTogglesReloaded trigger
 * loading; onResume also registers the Cast state listener and schedules the Cast introduction
 * runnable, and onPause undoes both. Subclasses must set their content view before calling
 * onCreate, since onCreate looks up the drawer views.
 */
package nz.co.obretor.ondemand.ui.home;

import rx.SingleObserver;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.os.BundleKt;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import homeui.CachedMenu;
import homeui.CastStateHandler;
import homeui.MenuAdapter;
import homeui.MenuActionListener;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastStateListener;
import com.orhanobut.logger.Logger;

import touchhelper.RecyclerTouchHelper;

import touchcallback.RecyclerDragCallback;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.collections.EmptyList;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.events.AlertDialogEvent;
import nz.co.obretor.ondemand.events.NavigateEvent;
import nz.co.obretor.ondemand.play.model.ConsumerProfile;
import nz.co.obretor.ondemand.play.model.MenuDto;
import nz.co.obretor.ondemand.play.model.MenuLink;
import nz.co.obretor.ondemand.play.model.embedded.Image;
import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.dialog.AlertDialog;
import nz.co.obretor.ondemand.ui.video.chromecast.CastIntroductionDialog;

import kotlinsupport.DefaultConstructorMarker;

import rxdisposable.Disposable;

import dateutil.DateDiffUtil;

import imageloading.ImageLoader;

import api.ApiClientProvider;

import v4.HideControlsRunnable;

public abstract class BaseActivityWithMenu extends BaseHomeActivity {

    /**
     * Static, so one cached menu is shared by every instance of the subclasses and outlives a
     * single activity; it records the profile id and creation time that loadMenu checks before
     * reuse, and HomeActivity clears it on a profile switch.
     */
    public static CachedMenu cachedMenu;

    /**
     * May be null when the layout has no drawer, which is why the drawer calls below are guarded.
     */
    public DrawerLayout drawerLayout;

    public LinearLayout leftDrawerContainer;

    public RecyclerView menuRecyclerView;

    public ImageView toolbarLogo;

    /**
     * Callbacks either post a NavigateEvent through OnDemandApp or show a dialog; four of the six
     * also close the drawer, while the two profile callbacks leave it open.
     */
    public final MenuAdapter menuAdapter = new MenuAdapter(new MenuActionListener() {
        @Override
        public void onProfilesClicked() {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.PROFILES));
        }

        @Override
        public void onManageProfilesClicked() {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.MANAGE_PROFILES));
        }

        @Override
        public void onLogoutClicked() {
            AlertDialog.Builder builder = new AlertDialog.Builder();
            builder.titleRes = R.string.logout_dialog_title;
            builder.messageRes = R.string.logout_confirm;
            // The dismiss and logout buttons are told apart later by their ids; handleDialogEvent
            // reacts to the logout id.
            AlertDialog.Builder.addButton$default(builder, R.id.alert_button_dismiss, R.string.dialog_cancel, 0, 4);
            AlertDialog.Builder.addButton$default(builder, R.id.alert_button_home_logout, R.string.dialog_ok, 0, 4);
            builder.cancelable = false;
            builder.build().show(BaseActivityWithMenu.this.getSupportFragmentManager(), "DIALOG_TAG");
            if (null != drawerLayout) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            }
        }

        @Override
        public void onSettingsClicked() {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.SETTINGS));
            if (null != drawerLayout) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            }
        }

        @Override
        public void onMenuLinkClicked(MenuLink menuLink) {
            String link = menuLink.getLink();
            // Links without a target do nothing and leave the drawer open.
            if (link == null) {
                return;
            }
            NavigateEvent.Screen screen;
            // Order matters: the suffix test for /shows runs before the /shows/ substring test, so
            // a link ending in /shows opens a PAGE listing while one such as /shows/abc opens a
            // SHOW; /categories/drama also becomes a PAGE.
            if (link.equals("/") || link.equals("https://broadcaster.example/")) {
                screen = NavigateEvent.Screen.HOME;
            } else if (link.endsWith("/shows")) {
                screen = NavigateEvent.Screen.PAGE;
            } else if (link.contains("/categories/")) {
                screen = NavigateEvent.Screen.PAGE;
            } else if (link.contains("/shows/")) {
                screen = NavigateEvent.Screen.SHOW;
            } else if (link.contains("/livetv/")) {
                screen = NavigateEvent.Screen.LIVE_CHANNEL;
            } else {
                // Unrecognised links are logged and only close the drawer; no event is posted.
                Logger.w("Unable to handle menu item: %s", link);
                if (null != drawerLayout) {
                    drawerLayout.closeDrawer(leftDrawerContainer);
                }
                return;
            }
            // The destination receives the raw link under key.path and the item's title under
            // key.menuText.
            Bundle bundle = BundleKt.bundleOf(new Pair<>("key.path", link), new Pair<>("key.menuText", menuLink.getTitle()));
            NavigateEvent event = NavigateEvent.forScreen(screen);
            event.extras = bundle;
            OnDemandApp.post(event);
            if (null != drawerLayout) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            }
        }

        @Override
        public void onHelpClicked() {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.HELP));
            if (null != drawerLayout) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            }
        }
    });

    public final CastStateListener castStateListener = new CastStateHandler(this);

    public ActionBarDrawerToggle drawerToggle;

    /**
     * Set by loadMenu as soon as a load starts, not when it succeeds; onResume uses it to decide
     * whether a pending restart may skip loading.
     */
    public boolean menuLoaded;

    /**
     * True only while a network fetch is in flight; bindMenu reads it to decide whether to cache
     * the menu.
     */
    public boolean menuLoading;

    /**
     * While non-null, setCastMenuItemVisible ignores requests; onPause dismisses and clears it.
     */
    public CastIntroductionDialog castIntroDialog;

    public final Handler handler = new Handler();

    public final Runnable showCastIntroRunnable = new HideControlsRunnable(this);

    /**
     * Lets the base class handle the event first and returns its result unchanged; the only
     * addition is closing the drawer after the logout button.
     */
    @Override
    public boolean handleDialogEvent(AlertDialogEvent event) {
        final boolean consumed = super.handleDialogEvent(event);
        if (event.buttonId == R.id.alert_button_home_logout) {
            if (null != drawerLayout) {
                drawerLayout.closeDrawer(leftDrawerContainer);
            }
        }
        return consumed;
    }

    @Override
    public void loadContent() {
        if (null != drawerLayout) {
            drawerLayout.closeDrawer(leftDrawerContainer);
        }
    }

    /**
     * Toggles the start drawer: closes it when open, opens it otherwise; with no drawer layout it
     * does nothing.
     */
    @Override
    public void initViews() {
        boolean open = drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
        if (open) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        drawerLayout = (DrawerLayout) findViewById(R.id.home_activity_root_drawer);
        if (drawerLayout != null) {
            drawerLayout.setScrimColor(ContextCompat.getColor(this, R.color.Black_40));

        }
        leftDrawerContainer = findViewById(R.id.home_activity_drawer_list);
        menuRecyclerView = findViewById(R.id.menu_recycler_view);
        if (null != menuRecyclerView) {
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        if (null != menuRecyclerView) {
            menuRecyclerView.setAdapter(menuAdapter);
        }
        if (null != menuRecyclerView) {
            new RecyclerTouchHelper(new RecyclerDragCallback(menuRecyclerView));
        }

        toolbarLogo = findViewById(R.id.toolbar_custom_logo);

        // toolbar comes from the superclass; drawerLayout may be null here, in which case the
        // toggle is never registered as a listener below.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            public WeakReference<View> openedDrawerRef;

            @Override
            public void onDrawerOpened(View drawerView) {
                // Held weakly so the toggle does not keep the drawer view alive; onDrawerSlide
                // clears it after closing, so later slides do nothing until the drawer is opened
                // again.
                openedDrawerRef = new WeakReference<>(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // A slide after the drawer was fully opened closes that drawer again
                WeakReference<View> drawerRef = openedDrawerRef;
                if ((drawerRef == null ? null : drawerRef.get()) != null) {
                    if (drawerLayout != null) {
                        WeakReference<View> currentRef = openedDrawerRef;
                        Objects.requireNonNull(currentRef);
                        Object openView = currentRef.get();
                        Objects.requireNonNull(openView);
                        drawerLayout.closeDrawer((View) openView);
                    }

                    final WeakReference<View> lastRef = openedDrawerRef;
                    if (lastRef != null) {
                        lastRef.clear();
                    }
                    openedDrawerRef = null;
                }
            }
        };

        if (null != drawerLayout) {
            drawerLayout.addDrawerListener(drawerToggle);
        }

        if (null != drawerLayout) {
            drawerLayout.setDrawerShadow(R.drawable.bg_drawer_shadow, GravityCompat.START);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable first stops the Cast introduction from being triggered
        // after the screen has paused.
        handler.removeCallbacks(showCastIntroRunnable);
        if (castIntroDialog != null) {
            castIntroDialog.dismiss();
            castIntroDialog = null;
        }
        // Removal is skipped when the app reports Cast services unavailable, and any exception
        // from it is swallowed.
        if (!OnDemandApp.instance.castHelper.getChromecastServicesAvailable()) {
            return;
        }
        try {
            CastContext.getSharedInstance(OnDemandApp.instance).removeCastStateListener(castStateListener);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after onPostCreate lets the toggle's indicator reflect any drawer state restored
        // during creation.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        menuAdapter.refresh();
        final OnDemandApp app = OnDemandApp.instance;
        // Loads unless a restart is pending and a menu was already requested: with a restart
        // pending and menuLoaded false it still loads once; with no restart pending it loads on
        // every resume, possibly from the cache.
        if (!app.isRestartPending() || !menuLoaded) {
            loadMenu();
        }
        super.onResume();
        try {
            // Any exception here is treated as Play services being unavailable, and the
            // introduction runnable is then not scheduled.
            CastContext.getSharedInstance(app).addCastStateListener(castStateListener);
            if (castIntroDialog == null) {
                // Runs after 2000 ms; onPause removes the callback if the screen pauses first.
                handler.postDelayed(showCastIntroRunnable, 2000);
            }
        } catch (Exception e) {
            app.castHelper.playServicesUnavailable();
        }
    }

    @Override
    public void onTogglesReloadFailed(Throwable t) {
        super.onTogglesReloadFailed(t);
        // Logger.e receives an empty string when the throwable has no message; the throwable
        // itself is then posted for app-wide handling.
        String str = "";
        String message = t.getMessage();
        if (message != null) {
            str = message;
        }
        Logger.e(t, str);
        OnDemandApp.post(t);
    }

    @Override
    public void onTogglesReloaded() {
        super.onTogglesReloaded();
        // Toggles may change what the menu shows, so it is loaded again, still subject to the
        // cache.
        loadMenu();

        if (OnDemandApp.instance.preferences.shouldShowProfilePromo()) {
            OnDemandApp.post(NavigateEvent.forScreen(NavigateEvent.Screen.PROFILES));
        }
    }

    @SuppressWarnings("CheckResult")
    public final synchronized void loadMenu() {
        // Nothing is loaded until onCreate has found the list and attached the adapter.
        if (menuRecyclerView == null) return;
        if (menuRecyclerView.getAdapter() == null) {
            return;
        }

        menuLoaded = true;

        // Reuse the menu cached for the active profile if it is less than five minutes old
        CachedMenu cached = cachedMenu;
        if (cached != null) {
            ConsumerProfile currentProfile = OnDemandApp.instance.getProfileManager().getActiveProfile();
            // The cached profile id must equal the active profile's id; with no active profile the
            // comparison is made against null.
            if (Objects.equals(cached.profileId, currentProfile != null ? currentProfile.getId() : null)) {
                long ttl = DateDiffUtil.diffMillis(new Date(), cached.createdAt);
                if (ttl < 300000L) {
                    // If binding the cached menu fails, control falls through to a network fetch.
                    if (bindMenu(cached.menu)) {
                        return;
                    }
                }
            }
        }

        SingleObserver<MenuDto> observer = new SingleObserver<MenuDto>() {

            @Override
            public void onSubscribe(Disposable d) {
                BaseActivityWithMenu.this.bindDisposableToDestroy(d);
            }

            @Override
            public void onSuccess(MenuDto menuDto) {
                // bindMenu runs before menuLoading is reset, which is what lets it cache this
                // network result.
                bindMenu(menuDto);
                menuLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                menuLoading = false;
                // On failure the adapter is redrawn with whatever items it already holds and the
                // error is posted to the app.
                menuAdapter.notifyDataSetChanged();
                OnDemandApp.post(e);
            }
        };
        menuLoading = true;
        // Results are delivered on the Android main thread, where the adapter and views are
        // touched.
        ApiClientProvider.getInstance().api.getMenu(config.BuildConfig.INSTANCE.getMenuType()).observeOn(rxandroid.AndroidSchedulers.mainThread()).subscribe(observer);
    }


    @SuppressWarnings({"unchecked", "rawtypes"})
    public final boolean bindMenu(MenuDto menuDto) {
        // A finishing activity reports success so loadMenu does not start a fetch for a screen
        // that is closing.
        if (isFinishing()) {
            return true;
        }
        try {
            MenuAdapter adapter = menuAdapter;
            List<MenuLink> menuItems = menuDto.getItems();
            // Null items become an empty list, and toList copies the items, so later changes to
            // the DTO's list do not reach the adapter.
            List list = CollectionsKt___CollectionsKt.toList(menuItems == null ? EmptyList.INSTANCE : menuItems);
            adapter.menuItems = list;
            menuAdapter.refresh();
            menuAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            // False only when filling the adapter throws; the logo and toolbar are then left as
            // they were.
            return false;
        }

        Image image = menuDto.getNavBarLogo();
        String logoUrl = image == null ? null : image.getSrc();
        // A menu without a logo clears any previous logo instead of leaving it in place.
        if (null == logoUrl) {
            if (null != toolbarLogo) {
                toolbarLogo.setImageDrawable(null);
            }
        } else {
            if (null != toolbarLogo) {
                ImageLoader.load(toolbarLogo, logoUrl);
            }
        }
        // Asks the framework to recreate the options menu now that the new menu is bound.
        invalidateOptionsMenu();
        clearToolbarTitle();
        // Only menus fetched from the network are cached
        if (menuLoading) {
            final ConsumerProfile activeProfile = OnDemandApp.instance.getProfileManager().getActiveProfile();
            if (activeProfile != null) {
                String consumerId = activeProfile.getId();
                if (consumerId != null) {
                    cachedMenu = new CachedMenu(consumerId, menuDto, new Date());
                }
            }
        }
        return true;
    }

    @Override
    public void setCastMenuItemVisible(boolean visible) {
        // While the Cast introduction dialog is showing, visibility changes are dropped rather
        // than deferred.
        if (castIntroDialog == null) {
            super.setCastMenuItemVisible(visible);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        new Companion(null);
    }
}
