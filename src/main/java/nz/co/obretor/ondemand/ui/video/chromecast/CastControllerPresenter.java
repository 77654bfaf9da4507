/*
 * Connects a ChromecastMediator to a cast controller view through LiveData fields the view can
 * observe. While a view is attached, six mediator subjects are subscribed and each emission is
 * posted into the matching LiveData. Button clicks from the view go straight to mediator actions.
 * Post-play buttons also hide the post-play state at once. Every update uses postValue, which is
 * safe from any thread and is delivered on the main thread. Subscriptions are handed to
 * bindToViewDetached, so each attach creates a fresh set.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.MutableLiveData;

import java.util.Objects;

import c0.Subscription;
import z4.MvpPresenterBase;

public final class CastControllerPresenter extends MvpPresenterBase<CastControllerView> {
    private final MutableLiveData<Boolean> captionsAvailable;
    private final MutableLiveData<Boolean> captionsSelected;
    private final MutableLiveData<Boolean> closeAdButtonVisible;
    private final ChromecastMediator chromecastMediator;
    private final MutableLiveData<String> channelLogo;
    private final MutableLiveData<InteractiveAdEvent.AdStart> interactiveAdStartEvent;
    private final MutableLiveData<Boolean> jumpToLiveButtonVisible;
    private final MutableLiveData<ChromeCastPostPlayEvent> postPlayShowEvent;

    /**
     * Read once per attach, not subscribed; a null logo becomes an empty string, matching the
     * initial value.
     */
    private final void checkChannelLogo() {
        String channelLogoFromSession = chromecastMediator.getChannelLogoFromSession();
        this.channelLogo.postValue(channelLogoFromSession == null ? "" : channelLogoFromSession);
    }

    public final MutableLiveData<Boolean> getCaptionsAvailable() {
        return this.captionsAvailable;
    }

    public final MutableLiveData<Boolean> getCaptionsSelected() {
        return this.captionsSelected;
    }

    public final MutableLiveData<String> getChannelLogo() {
        return this.channelLogo;
    }

    public final MutableLiveData<Boolean> getCloseAdButtonVisible() {
        return this.closeAdButtonVisible;
    }

    public final MutableLiveData<InteractiveAdEvent.AdStart> getInteractiveAdStartEvent() {
        return this.interactiveAdStartEvent;
    }

    public final MutableLiveData<Boolean> getJumpToLiveButtonVisible() {
        return this.jumpToLiveButtonVisible;
    }

    public final MutableLiveData<ChromeCastPostPlayEvent> getPostPlayShowEvent() {
        return this.postPlayShowEvent;
    }

    /**
     * None is ignored. An AdStart is posted only when not already closed, and an AdEnd posts null
     * to clear the shown ad. Other event types change nothing.
     */
    @VisibleForTesting
    public final void onInteractiveAdEvent(InteractiveAdEvent event) {
        if (!Objects.equals(event, InteractiveAdEvent.None.INSTANCE)) {
            if (event instanceof InteractiveAdEvent.AdStart) {
                if (!((InteractiveAdEvent.AdStart)event).getHasBeenClosed()) {
                    this.interactiveAdStartEvent.postValue((InteractiveAdEvent.AdStart)event);
                }
            } else if (event instanceof InteractiveAdEvent.AdEnd) {
                this.interactiveAdStartEvent.postValue(null);
            }
        }
    }

    private final void onMediaInfoChanged(boolean isAvailable) {
        this.captionsAvailable.postValue(isAvailable);
    }

    /**
     * Anything other than ShowPostPlay, including null, is turned into HidePostPlay, so observers
     * see only these two values.
     */
    private final void onPostPlayEvent(ChromeCastPostPlayEvent postPlayEvent) {
        if (postPlayEvent instanceof ChromeCastPostPlayEvent.ShowPostPlay) {
            this.postPlayShowEvent.postValue(postPlayEvent);
        } else {
            this.postPlayShowEvent.postValue(ChromeCastPostPlayEvent.HidePostPlay.INSTANCE);
        }

    }

    private final void onCaptionsToggled(boolean isToggled) {
        this.captionsSelected.postValue(isToggled);
    }

    private final void onJumpToLiveButtonVisibilityChanged(boolean isVisible) {
        this.jumpToLiveButtonVisible.postValue(isVisible);
    }

    private final void onCloseAdButtonVisibilityChanged(boolean isVisible) {
        this.closeAdButtonVisible.postValue(isVisible);
    }

    public final void closeAdButtonClicked() {
        this.chromecastMediator.closeAdOnPause();
    }

    public final void jumpToLiveClicked() {
        this.chromecastMediator.jumpToLive();
    }

    public final void nextEpisodeButtonClicked() {
        this.chromecastMediator.skipToNextEpisode();
        // Hides post-play immediately, without waiting for the mediator's post-play subject.
        this.postPlayShowEvent.postValue(ChromeCastPostPlayEvent.HidePostPlay.INSTANCE);
    }

    public final void watchCreditsButtonClicked() {
        this.chromecastMediator.watchCredits();
        this.postPlayShowEvent.postValue(ChromeCastPostPlayEvent.HidePostPlay.INSTANCE);
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // Subscriptions are made in this order, and the logo is checked last.
        Subscription interactiveAdsSubscription = this.chromecastMediator.getInteractiveEventSubject().subscribe(this::onInteractiveAdEvent);
        this.bindToViewDetached(interactiveAdsSubscription);
        Subscription captionsAvailableSubscription = this.chromecastMediator.getCaptionsAvailableSubject().subscribe(this::onMediaInfoChanged);
        this.bindToViewDetached(captionsAvailableSubscription);
        Subscription postPlayAvailableSubscription = this.chromecastMediator.getPostPlayAvailableSubject().subscribe(this::onPostPlayEvent);
        this.bindToViewDetached(postPlayAvailableSubscription);
        Subscription captionsSelectedSubscription = this.chromecastMediator.getCaptionsSelectedSubject().subscribe(this::onCaptionsToggled);
        this.bindToViewDetached(captionsSelectedSubscription);
        Subscription closeAdVisibleSubscription = this.chromecastMediator.getCloseAdButtonVisibleSubject().subscribe(this::onCloseAdButtonVisibilityChanged);
        this.bindToViewDetached(closeAdVisibleSubscription);
        Subscription jumpToLiveVisibleSubscription = this.chromecastMediator.getJumpToLiveButtonVisibleSubject().subscribe(this::onJumpToLiveButtonVisibilityChanged);
        this.bindToViewDetached(jumpToLiveVisibleSubscription);
        this.checkChannelLogo();
    }

    /**
     * Boolean states start false and the logo starts empty. The ad and post-play holders start
     * with no value until the first event.
     */
    public CastControllerPresenter(ChromecastMediator chromecastMediator) {
        super();
        this.chromecastMediator = chromecastMediator;
        this.interactiveAdStartEvent = new MutableLiveData();
        this.captionsAvailable = new MutableLiveData((Object)false);
        this.postPlayShowEvent = new MutableLiveData();
        this.captionsSelected = new MutableLiveData((Object)false);
        this.closeAdButtonVisible = new MutableLiveData((Object)false);
        this.jumpToLiveButtonVisible = new MutableLiveData((Object)false);
        this.channelLogo = new MutableLiveData("");
    }
}
