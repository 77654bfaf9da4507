/*
 * Runs the cast mini controller inside a given container and follows the casting state from
 * ChromecastMediator. The controller is inflated on demand and its fragment view is shown or
 * hidden. While shown, it subscribes to the mediator's interactive-ad, ad-progress and post-play
 * streams, which drive the ad banner, its progress bar and the next-episode panel. Button clicks
 * either call back into the mediator to skip to the next episode or watch the credits, or open
 * InteractiveAdActivity.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import disposables.DisposableBag;

import kotlin.Pair;

import nz.co.obretor.ondemand.tv.R;

import utils.ImageLoader;
import utils.OptionalValue;
import utils.ViewVisibilityUtil;

public final class ChromecastController {

    private final ViewGroup container;
    private final ChromecastMediator chromecastMediator;
    /**
     * Subscriptions made by show; null while hidden.
     */
    private DisposableBag onHideDisposable;

    public ChromecastController(ViewGroup container, ChromecastMediator chromecastMediator) {
        this.container = container;
        this.chromecastMediator = chromecastMediator;
    }

    /**
     * Shows only while casting; otherwise this acts as hide. Subscriptions go into
     * onHideDisposable and live until hide or the next show disposes them.
     */
    public final void show(FragmentManager fragmentManager) {
        if (chromecastMediator.isCasting()) {
            // When no mini controller fragment is found, the layout is inflated into the container
            // instead of being revealed.
            Fragment mini = fragmentManager.findFragmentById(R.id.castMiniController);
            if (mini == null) {
                inflate();
            } else {
                View view = mini.getView();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            // Each call disposes subscriptions from an earlier show and starts a new bag; hide
            // disposes them as well.
            if (onHideDisposable != null) {
                onHideDisposable.dispose();
            }
            onHideDisposable = new DisposableBag();
            DisposableBag eventDisposables = onHideDisposable;
            if (eventDisposables != null) {
                eventDisposables.add(chromecastMediator.getInteractiveEventSubject().subscribe(this::onInteractiveAdEvent));
            }
            DisposableBag progressDisposables = onHideDisposable;
            if (progressDisposables != null) {
                // Progress arrives as OptionalValue; empty values are dropped and the rest are
                // unwrapped to a (progress, duration) Pair that updates the ad progress bar.
                progressDisposables.add(chromecastMediator.getInteractiveProgressSubject().filter(ChromecastController::hasPresentValue).map(ChromecastController::unwrapPair).subscribe(pair -> handleInteractiveProgress(this, pair)));
            }
            DisposableBag postPlayDisposables = onHideDisposable;
            if (postPlayDisposables != null) {
                postPlayDisposables.add(chromecastMediator.getPostPlayAvailableSubject().subscribe(this::onPostPlayEvent));
            }
        } else {
            hide(fragmentManager);
        }
    }

    public final void hide(FragmentManager fragmentManager) {
        // Hiding only sets the view to GONE; the inflated layout stays in the container, so a
        // later show reuses it.
        Fragment mini = fragmentManager.findFragmentById(R.id.castMiniController);
        View view;
        if (mini == null) {
            view = null;
        } else {
            view = mini.getView();
        }
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        DisposableBag disposables = onHideDisposable;
        if (disposables != null) disposables.dispose();
        // Cleared so a repeated hide disposes nothing twice and the next show starts a fresh bag.
        onHideDisposable = null;
    }

    public final void inflate() {
        // Returns early when the mini controller is already present, so repeated calls never add a
        // duplicate layout or duplicate listeners.
        if (container.findViewById(R.id.castMiniController) != null) {
            return;
        }
        try {
            Context context = container.getContext();
            LayoutInflater.from(context).inflate(R.layout.layout_mini_controller, container, true);
            container.setVisibility(View.VISIBLE);

            ConstraintLayout layout = container.findViewById(R.id.castMiniController_interactiveAdLayout);
            layout.setOnClickListener(view -> onInteractiveAdClick(context, view));

            View nextEpPlay = container.findViewById(R.id.castMiniController_nextEpisodePlay);
            nextEpPlay.setOnClickListener(view -> onNextEpisodeClick(this, view));

            View nextEpStop = container.findViewById(R.id.castMiniController_nextEpisodeStop);
            nextEpStop.setOnClickListener(view -> onWatchCreditsClick(this, view));

            ChromeCastPostPlayEvent chromeCastPostPlayEvent = (ChromeCastPostPlayEvent) chromecastMediator.getPostPlayAvailableSubject().d();

            // A post-play event already held by the subject is applied at once, so a freshly
            // inflated controller shows the matching panel without waiting for the next emission.
            if (chromeCastPostPlayEvent != null) {
                onPostPlayEvent(chromeCastPostPlayEvent);
            }

        } catch (Exception e) {
            // The mini controller is optional; inflation failures are ignored
        }
    }

    // Click listeners
    private static final void onInteractiveAdClick(Context context, View view) {
        context.startActivity(new Intent(context, InteractiveAdActivity.class));
    }

    private static final void onNextEpisodeClick(ChromecastController chromecastController, View view) {
        chromecastController.chromecastMediator.skipToNextEpisode();

        View postPlayContainer = chromecastController.container.findViewById(R.id.castMiniController_postPlayContainer);
        if (postPlayContainer != null) {
            // Once the viewer has chosen, the post-play panel is hidden.
            ViewVisibilityUtil.setVisible(postPlayContainer, false, 0, false, 6);
        }
    }

    private static final void onWatchCreditsClick(ChromecastController chromecastController, View view) {
        chromecastController.chromecastMediator.watchCredits();

        View postPlayContainer = chromecastController.container.findViewById(R.id.castMiniController_postPlayContainer);
        if (postPlayContainer != null) {
            ViewVisibilityUtil.setVisible(postPlayContainer, false, 0, false, 6);
        }
    }

    // Event handlers
    public final void onPostPlayEvent(ChromeCastPostPlayEvent event) {
        // ShowPostPlay fills in the title and cover and reveals the panel; any other event,
        // including null (instanceof is false), hides it.
        if (event instanceof ChromeCastPostPlayEvent.ShowPostPlay) {
            ChromeCastPostPlayEvent.ShowPostPlay showPostPlay = (ChromeCastPostPlayEvent.ShowPostPlay) event;

            TextView nextEpTitle = container.findViewById(R.id.castMiniController_nextEpisodeTitle);

            if (nextEpTitle != null) {
                nextEpTitle.setText((showPostPlay).getTitle());
            }

            ImageView nextEpCover = container.findViewById(R.id.castMiniController_nextEpisodeCover);
            if (nextEpCover != null) {
                // Clears any earlier episode's cover; the new image is loaded only after the panel
                // is made visible.
                nextEpCover.setImageDrawable(null);
            }

            // This local name shadows the field, which is why the lookup goes through
            // this.container.
            View container = this.container.findViewById(R.id.castMiniController_postPlayContainer);
            if (container != null) {
                ViewVisibilityUtil.setVisible(container, true, 0, false, 6);
            }

            if (nextEpCover != null) {
                ImageLoader.load(nextEpCover, ((ChromeCastPostPlayEvent.ShowPostPlay) event).getCoverImageUrl());
            }
        } else {
            View postPlayContainer = container.findViewById(R.id.castMiniController_postPlayContainer);
            if (postPlayContainer != null) {
                ViewVisibilityUtil.setVisible(postPlayContainer, false, 0, false, 6);
            }
        }
    }

    public final void onInteractiveAdEvent(InteractiveAdEvent event) {
        // None events are ignored; AdStart, AdPause and AdResume show the ad layout, AdEnd hides
        // it, and any other type changes nothing.
        if (!Objects.equals(event, InteractiveAdEvent.None.INSTANCE)) {
            if (event instanceof InteractiveAdEvent.AdStart ? true : event instanceof InteractiveAdEvent.AdPause ? true : event instanceof InteractiveAdEvent.AdResume) {
                View layout = container.findViewById(R.id.castMiniController_interactiveAdLayout);
                if (layout != null) {
                    ViewVisibilityUtil.setVisible(layout, true, 0, false, 6);
                }
            } else if (event instanceof InteractiveAdEvent.AdEnd) {
                View layout = container.findViewById(R.id.castMiniController_interactiveAdLayout);
                if (layout != null) {
                    ViewVisibilityUtil.setVisible(layout, false, 0, false, 6);
                }
            }
        }
    }

    public final void onInteractiveProgressChanged(long progress, long duration) {
        ProgressBar progressBar = container.findViewById(R.id.castMiniController_interactiveAdProgress);
        if (progressBar != null) {
            // Both longs are cast to int, and the maximum is set before the progress so that the
            // progress is measured against the new maximum; for example, progress 15 with duration
            // 30 fills half the bar.
            progressBar.setMax((int) duration);
        }
        if (progressBar != null) {
            progressBar.setProgress((int) progress);
        }
    }

    // Helpers
    private static final boolean hasPresentValue(OptionalValue optionalValue) {
        // Serves as the filter ahead of unwrapPair, so unwrapPair only sees present values in the
        // subscription.
        return optionalValue.value != null;
    }

    private static final Pair unwrapPair(OptionalValue optionalValue) {
        Object value = optionalValue.value;
        if (value != null) return (Pair) value;
        throw new IllegalArgumentException("Value is null");
    }

    private static void handleInteractiveProgress(ChromecastController controller, Pair pair) {
        // The first element of the pair is the progress and the second is the duration; each is a
        // Number converted to long.
        controller.onInteractiveProgressChanged(((Number) pair.getFirst()).longValue(), ((Number) pair.getSecond()).longValue());
    }
}
