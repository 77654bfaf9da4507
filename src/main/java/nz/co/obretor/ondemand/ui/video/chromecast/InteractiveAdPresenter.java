/*
 * Mirrors the Chromecast mediator's interactive-ad state into LiveData for a view, and turns the
 * view's control clicks into key events or remote play/pause. The constructor seeds isAdActive,
 * isAdExpanded and isPlaying from the mediator's current values. It then subscribes to the
 * mediator's interactive event, media status and progress streams, and handles each on the main
 * thread. onInteractiveAdEvent keeps the flags current. While no ad is active, a 3000 ms
 * auto-close timer closes the view. The timer starts on view attach, on a vibrate click and at ad
 * end, and it is cancelled when an ad starts, pauses or resumes. lastClickedDisposable holds the
 * single pending timer, and each start cancels the previous one first.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import mvp.MvpPresenterBase;

import nz.co.obretor.ondemand.ui.video.adcontrol.DirectionalTouchView;

import reactive.Observable;

import schedulers.MainSchedulers;

public final class InteractiveAdPresenter extends MvpPresenterBase<InteractiveAdView> {

    public static final Companion COMPANION = new Companion();

    /**
     * Delay before close() runs once no ad is active.
     */
    private static final long AUTO_CLOSE_TIMER_MS = 3000L;
    /**
     * Buzz length given when vibrate is pressed while no ad is active.
     */
    private static final long DISABLED_VIBRATION_LENGTH_MS = 100L;

    private final ChromecastMediator chromecastMediator;
    private final Vibrator vibrator;

    /**
     * Pending auto-close timer, or null when none is running; isAutoCloseTimerStarted is just this
     * null check.
     */
    private Disposable lastClickedDisposable;

    private final MutableLiveData<Boolean> isAdActive;
    private final MutableLiveData<Boolean> isAdExpanded;
    private final MutableLiveData<Boolean> isPlaying;
    /**
     * Position and duration as reported by the mediator; starts at (0, 0) until the first event or
     * progress update.
     */
    private final MutableLiveData<Pair<Long, Long>> adProgress;


    public InteractiveAdPresenter(ChromecastMediator chromecastMediator, Vibrator vibrator) {
        this.chromecastMediator = chromecastMediator;
        this.vibrator = vibrator;

        // Seeded from the mediator's latest state so observers have values before any stream
        // emits.
        isAdActive = new MutableLiveData<>(chromecastMediator.isAdActive());
        // Expanded only if the mediator's last interactive event is AdExpand itself.
        isAdExpanded = new MutableLiveData<>(Objects.equals(chromecastMediator.getInteractiveEventSubject().getValue(), InteractiveAdEvent.AdExpand.INSTANCE));
        isPlaying = new MutableLiveData<>(chromecastMediator.getMediaStatusSubject().getValue() == ChromecastMediaStatus.PLAYING);
        adProgress = new MutableLiveData<>(new Pair<>(0L, 0L));

        // Handled on the main thread because MutableLiveData.setValue must be called there.
        Disposable interactiveEventsDisposable = chromecastMediator.getInteractiveEventSubject()
                .observeOn(MainSchedulers.mainThread())
                .subscribe(this::onInteractiveAdEvent);
        bindToDestroy(interactiveEventsDisposable);

        Disposable mediaStatusSubjectDisposable = chromecastMediator.getMediaStatusSubject()
                .observeOn(MainSchedulers.mainThread())
                .subscribe(this::onChromecastMediaStatusChanged);
        bindToDestroy(mediaStatusSubjectDisposable);

        // Only progress updates that carry a value are forwarded
        Disposable progressDisposable = chromecastMediator.getInteractiveProgressSubject()
                .filter(it -> it.value != null)
                .map(it -> {
                    Object value = it.value;
                    if (value == null) {
                        throw new IllegalArgumentException("Value is null");
                    }
                    // The cast is unchecked; the mediator's progress values are taken as
                    // (position, duration) pairs.
                    return (Pair<Long, Long>) value;
                })
                .observeOn(MainSchedulers.mainThread())
                .subscribe(this::onInteractiveProgressChanged);
        bindToDestroy(progressDisposable);
    }

    public final MutableLiveData<Boolean> isAdActive() {
        return isAdActive;
    }

    public final MutableLiveData<Boolean> isAdExpanded() {
        return isAdExpanded;
    }

    public final MutableLiveData<Boolean> isPlaying() {
        return isPlaying;
    }

    public final MutableLiveData<Pair<Long, Long>> getAdProgress() {
        return adProgress;
    }

    /**
     * Converts the directional touch view buttons to key events and sends them.
     */
    public final void onControlButtonClicked(@NonNull DirectionalTouchView.ControlButton button) {
        InteractiveAdsKeyEvent event;
        // Maps the five directional buttons one-to-one onto key events; any other value throws.
        switch (button) {
            case ENTER:
                event = InteractiveAdsKeyEvent.ENTER;
                break;
            case UP:
                event = InteractiveAdsKeyEvent.UP;
                break;
            case RIGHT:
                event = InteractiveAdsKeyEvent.RIGHT;
                break;
            case DOWN:
                event = InteractiveAdsKeyEvent.DOWN;
                break;
            case LEFT:
                event = InteractiveAdsKeyEvent.LEFT;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        sendKeyEvent(event);
    }

    public final void onControlBackClicked() {
        sendKeyEvent(InteractiveAdsKeyEvent.BACK);
    }

    public final void onControlPausePlayClicked() {
        // Play/pause is ignored while the ad is expanded; a null value counts as not expanded.
        if (Objects.equals(isAdExpanded.getValue(), true)) {
            return;
        }
        // Without a cast session or remote client the click does nothing.
        CastSession castSession = chromecastMediator.getCastSession();
        RemoteMediaClient remoteMediaClient = castSession == null ? null : castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // Toggles by the receiver's own playing state, not by the local isPlaying value.
        if (remoteMediaClient.isPlaying()) {
            remoteMediaClient.pause();
        } else {
            remoteMediaClient.play();
        }
    }

    public final void onCloseClicked() {
        close();
    }

    public final void onVibrateClicked() {
        // The buzz signals that no interactive ad is available; the timer restart below then
        // applies in both cases.
        if (!Objects.equals(isAdActive.getValue(), true)) {
            // VibrationEffect exists only from API 26; older devices use the plain duration
            // overload.
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(DISABLED_VIBRATION_LENGTH_MS, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                // noinspection deprecation
                vibrator.vibrate(DISABLED_VIBRATION_LENGTH_MS);
            }
        }
        // While an ad is active this only cancels any pending timer, since the start condition
        // fails.
        startAutoCloseTimerIfApplicable();
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        startAutoCloseTimerIfApplicable();
    }

    @VisibleForTesting
    public final void close() {
        // Flags the mediator's current AdStart event as closed before closing the view; with no
        // view attached, only the flag is set.
        InteractiveAdEvent interactiveAdEvent = chromecastMediator.getInteractiveEventSubject().getValue();
        if (interactiveAdEvent instanceof InteractiveAdEvent.AdStart) {
            ((InteractiveAdEvent.AdStart) interactiveAdEvent).setHasBeenClosed(true);
        }

        InteractiveAdView view = getView();
        if (view != null) {
            view.close();
        }
    }

    @VisibleForTesting
    public final void cancelAnyExistingAutoCloseTimer() {
        // Calling this with no pending timer is a no-op.
        if (lastClickedDisposable != null) {
            lastClickedDisposable.dispose();
        }
        lastClickedDisposable = null;
    }

    @VisibleForTesting
    public final boolean isAutoCloseTimerStarted() {
        return lastClickedDisposable != null;
    }

    @VisibleForTesting
    public final void startAutoCloseTimerIfApplicable() {
        // Cancelling first keeps at most one timer pending and restarts the countdown: clicks at 0
        // ms and 2000 ms close the view at 5000 ms, not at 3000 ms.
        cancelAnyExistingAutoCloseTimer();
        // A null isAdActive counts as inactive, so the timer starts.
        if (!Objects.equals(isAdActive.getValue(), true)) {
            Disposable disposable = Observable.timer(AUTO_CLOSE_TIMER_MS, TimeUnit.MILLISECONDS)
                    .subscribe(this::close);
            bindToViewDetached(disposable);

            lastClickedDisposable = disposable;
        }
    }

    @VisibleForTesting
    public final void onInteractiveAdEvent(@NonNull InteractiveAdEvent event) {
        // None leaves all state and the timer untouched.
        if (event.equals(InteractiveAdEvent.None.INSTANCE)) {
            return;
        }

        // Start, pause and resume all mark the ad active, copy its position and duration, and stop
        // any auto-close countdown.
        if (event instanceof InteractiveAdEvent.AdStart || event instanceof InteractiveAdEvent.AdPause || event instanceof InteractiveAdEvent.AdResume) {
            isAdActive.setValue(true);
            adProgress.setValue(new Pair<>(event.getPosition(), event.getDuration()));
            // Resume keeps the current expanded state, while start and pause reset it to
            // collapsed.
            if (!(event instanceof InteractiveAdEvent.AdResume)) {
                isAdExpanded.setValue(false);
            }
            cancelAnyExistingAutoCloseTimer();
        } else if (event instanceof InteractiveAdEvent.AdEnd) {
            isAdActive.setValue(false);
            isAdExpanded.setValue(false);
            // isAdActive is now false, so this always starts the countdown.
            startAutoCloseTimerIfApplicable();
        } else if (event instanceof InteractiveAdEvent.AdExpand) {
            // Expanding implies an active ad; the timer is left as it is.
            isAdActive.setValue(true);
            isAdExpanded.setValue(true);
        } else if (event instanceof InteractiveAdEvent.AdCollapse) {
            isAdExpanded.setValue(false);
        }
    }

    @VisibleForTesting
    public final void onInteractiveProgressChanged(@NonNull Pair<Long, Long> progress) {
        COMPANION.getINFO();
        adProgress.setValue(progress);
    }

    @VisibleForTesting
    public final void onChromecastMediaStatusChanged(@NonNull ChromecastMediaStatus status) {
        // Statuses other than PAUSED, IDLE and PLAYING leave value null, so isPlaying keeps its
        // last value.
        Boolean value = null;
        switch (status) {
            case PAUSED:
            case IDLE:
                value = false;
                break;
            case PLAYING:
                value = true;
                break;
        }

        if (value != null) {
            // Sets only on change, because setValue notifies observers even when the value is the
            // same.
            if (!Objects.equals(isPlaying.getValue(), value)) {
                isPlaying.setValue(value);
            }
        }
    }

    @VisibleForTesting
    public final void sendKeyEvent(InteractiveAdsKeyEvent interactiveAdsKeyEvent) {
        chromecastMediator.sendKeyEvent(interactiveAdsKeyEvent);
    }

    public static final class Companion {

        private Companion() {
        }

        private boolean getINFO() {
            return true;
        }
    }
}
