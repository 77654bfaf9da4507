/*
 * Base activity for video playback screens that turns player-state, app-version and data-refresh
 * events into dialogs and playback actions. Subclasses supply releasePlayer, resumePlayback and
 * getRetryCount, and this class calls them as events arrive. PlayerStateEvent either resumes
 * playback or releases the player and shows an offline or mobile-data dialog. Button presses on
 * those dialogs come back through handleDialogEvent, which finishes the activity or resumes and
 * schedules reloadRunnable on the shared handler. lastState and currentDialog are the state shared
 * by these paths.
 */
package nz.co.obretor.ondemand.ui.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.brightcove.player.mediacontroller.buttons.e_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import a5.DetailsDialogFragment;
import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.events.AlertDialogEvent;
import nz.co.obretor.ondemand.legacy.model.AppVersionStatus;
import nz.co.obretor.ondemand.support.bccplayer.VideoState;
import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.base.BaseActivity;
import nz.co.obretor.ondemand.ui.dialog.AlertDialog;
import nz.co.obretor.ondemand.widget.ToolbarWithBackButton;

import u2.AppVersionEvent;
import u2.DataRefreshEvent;
import u2.PlayerStateEvent;

public abstract class BaseVideoPlayerActivity extends BaseActivity {

    public static final int STATE_IDLE = 0;

    /**
     * Last player state acted on, used to drop repeated events; -1 means none, so the next event
     * is always handled even if its state is STATE_IDLE (0). Retry buttons reset it to -1 for this
     * reason.
     */
    public int lastState = -1;
    /**
     * The dialog this activity is showing, or null; dismissDialog clears it.
     */
    public AlertDialog currentDialog;
    /**
     * Adapters redrawn on each DataRefreshEvent.
     */
    public final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /**
     * Runs the delayed reloadRunnable posts; onDestroy removes them.
     */
    public Handler handler = new Handler();
    public DetailsDialogFragment playerController;

    /**
     * Overridden with an empty body, so no force-update check runs from this activity. A disabled
     * app version is handled by onEvent(AppVersionEvent) instead.
     */
    @Override
    public void checkForForceUpdate() {
    }

    /**
     * Handles button and link events from the dialogs shown by this activity.
     *
     * @param event the dialog event
     * @return was the event handled?
     */
    @Override
    public boolean handleDialogEvent(final AlertDialogEvent event) {
        // Retry resets lastState so the next player event is not dropped as a duplicate, resumes
        // at once and runs reloadRunnable after 2.5 seconds.
        if (event.matchesTag("retry_dialog_tag")) {
            switch (event.buttonId) {
                case R.id.alert_button_retry:
                    lastState = -1;
                    resumePlayback();
                    handler.postDelayed(reloadRunnable, 2500);
                    return true;
                case R.id.alert_button_cancel:
                    finish();
                    return true;
            }
        } else if (event.matchesTag("conn_error_dialog_tag")) {
            if (event.buttonId == R.id.alert_button_cancel) {
                finish();
                return true;
            }
        } else if (event.matchesTag("frag.hdmi.alert")) {
            if (event.eventType == AlertDialogEvent.EventType.LINK_CLICKED) {
                final Intent webIntent = new Intent()
                        .setData(Uri.parse(getResources().getString(R.string.hdmi_not_permitted_url)))
                        .setAction(Intent.ACTION_VIEW);
                startActivity(webIntent);
            }
            finish();
            return true;

        } else if (event.matchesTag("frag.root.alert")) {
            if (event.buttonId == R.id.alert_button_faq_rooted) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.faq_url_rooted))));
            }
            finish();
            return true;

        } else {
            // This button and the timezone link are matched by id alone, whatever the dialog tag,
            // and leave the activity open.
            if (event.buttonId == R.id.alert_button_faq_rooted) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.faq_url_rooted))));
                return true;
            } else if (event.eventType == AlertDialogEvent.EventType.LINK_CLICKED
                    && event.buttonId == R.string.err_timezone_not_matched_link) {
                final int resId = R.string.err_timezone_not_matched_link;
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(resId))));
                return true;

            } else if (event.matchesTag("frag.mobidata.alert")) {
                // Cancelling the mobile-data dialog finishes the activity; any button press is
                // reported as handled, even one matching no case.
                if (event.eventType == AlertDialogEvent.EventType.CANCEL) {
                    finish();
                    return true;
                } else {

                    switch (event.buttonId) {
                        case R.id.alert_button_mobiledata_ok:
                            // Replaces the dialog with a confirmation under the same tag, stores
                            // the setting so mobile-data playback stays allowed, then resumes.
                            final AlertDialog.Builder builder = new AlertDialog.Builder();
                            builder.title = 0;
                            builder.content = R.string.mobiledata_now_allowed_dialog;
                            builder.addButtonDefault(R.id.alert_button_mobiledata_now_allowed_dialog_ok, R.string.mobiledata_now_allowed_dialog_ok);
                            builder.fancyTitle = false;
                            currentDialog = builder.build();
                            currentDialog.showIn(this, "frag.mobidata.alert");
                            OnDemandApp.instance.settings.setAllowMobiledataPlayback(true);
                            resumePlayback();
                            break;
                        case R.id.alert_button_mobiledata_retry:
                            lastState = -1;
                            // The dialog shows progress for 5 seconds, while reloadRunnable fires
                            // after 3 seconds.
                            currentDialog.showProgressThenDismiss(R.id.alert_button_mobiledata_retry, 5000L);

                            resumePlayback();
                            handler.postDelayed(reloadRunnable, 3000);
                            break;
                        case R.id.alert_button_mobiledata_close:
                            finish();
                            break;
                    }
                    return true;
                }
            } else if (event.matchesTag("frag.offline.alert")) {
                if (event.buttonId == R.id.alert_button_retry_offline) {
                    lastState = -1;
                    resumePlayback();
                    handler.postDelayed(reloadRunnable, 2500);
                } else {
                    finish();
                }
                return true;
            }
        }
        // Events not matched above go to the base class.
        return super.handleDialogEvent(event);
    }


    /**
     * Animates the dismissal only when the dialog is visible, but always drops the reference so a
     * new dialog can be built.
     */
    public final void dismissDialog() {
        if (currentDialog != null) {
            if (currentDialog.isVisible()) {
                currentDialog.dismissWithAnimation(true);
            }
            currentDialog = null;
        }
    }

    /**
     * Does nothing unless the app reports being offline or the activity is finishing. Otherwise it
     * replaces any dialog, releases the player and shows a retry dialog whose button
     * handleDialogEvent matches by the offline tag. Exceptions while showing are swallowed.
     */
    public void showOfflineDialog() {
        if (OnDemandApp.instance.isOffline()) {
            if (isFinishing()) {
                return;
            }
            try {
                dismissDialog();
                releasePlayer();
                final AlertDialog.Builder builder = new AlertDialog.Builder();
                builder.title = 0;
                builder.content = R.string.dialog_offline;
                builder.addButtonDefault(R.id.alert_button_retry_offline, R.string.dialog_retry);
                builder.fancyTitle = false;
                currentDialog = builder.build();
                currentDialog.showIn(this, "frag.offline.alert");
            } catch (Exception ignore) { /* ignored */ }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public abstract void releasePlayer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar may be absent from a subclass layout; it is set as the support action bar
        // only when present.
        final ToolbarWithBackButton toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setOnBackButtonClickListener(new e_2(this));
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hide the default title
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated first so initialiseCastMenuItem receives the populated menu.
        getMenuInflater().inflate(R.menu.video_activity_menu, menu);
        initialiseCastMenuItem(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending reload posts so none run after the activity is gone.
        handler.removeCallbacks(reloadRunnable);
    }

    @Override
    @Subscribe
    public void onEvent(final PlayerStateEvent event) {
        final int state = event.state;
        // Example: two events with state 2 in a row act once; the second returns here.
        if (state == lastState) {
            return; // ignore duplicate events
        }
        // When playback is allowed, any dialog goes, playback resumes and a reload runs 5 seconds
        // later. The state is recorded without releasing the player.
        if (VideoState.isPlaybackAllowed()) {
            dismissDialog();
            if (VideoState.isPlaybackAllowed() && !isFinishing()) {
                resumePlayback();
                handler.postDelayed(reloadRunnable, 5000);
            }
            lastState = state;
            return;
        }
        // At 10 or more retries the event is ignored without recording lastState, so the same
        // state is handled again once the count drops.
        if (getRetryCount() >= 10) {
            return;
        }

        lastState = state;
        // STATE_IDLE shows the offline dialog, which appears only if the app is offline. Other
        // states show the offline dialog or, when online, the mobile-data dialog with OK, retry
        // and close buttons.
        if (state == STATE_IDLE) {
            showOfflineDialog();
        } else {
            dismissDialog();
            if (currentDialog == null && !isFinishing()) {
                if (OnDemandApp.instance.isOffline()) {
                    showOfflineDialog();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder();
                    builder.title = 0;
                    builder.content = R.string.mobiledata_disabled_dialog;
                    builder.addButtonDefault(R.id.alert_button_mobiledata_ok, R.string.mobiledata_disabled_dialog_ok);
                    builder.addButton(R.id.alert_button_mobiledata_retry, R.string.mobiledata_disabled_dialog_retry, 3);
                    builder.addButton(R.id.alert_button_mobiledata_close, R.string.mobiledata_disabled_dialog_close, 4);
                    builder.fancyTitle = false;
                    currentDialog = builder.build();
                    currentDialog.showIn(this, "frag.mobidata.alert");
                }
            }
        }
        // Reached on both not-allowed branches, so the player is released even when no dialog
        // appears.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the reload immediately on each resume, apart from the delayed posts.
        reloadRunnable.run();
    }

    public abstract int getRetryCount();

    public abstract void resumePlayback();

    public final Runnable reloadRunnable = a_2.f;

    @Subscribe
    public void onEvent(final AppVersionEvent event) {
        final AppVersionStatus status = event.status;
        // A null status is ignored; a disabled version closes the screen.
        if (status != null && status.getDisabled()) {
            finish();
        }
    }

    @Subscribe
    public void onEvent(final DataRefreshEvent event) {
        for (final RecyclerView.Adapter thisAdapter : adapters) {
            thisAdapter.notifyDataSetChanged();
        }
    }

}
