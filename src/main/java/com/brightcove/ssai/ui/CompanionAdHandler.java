package com.brightcove.ssai.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.Companion;
import com.brightcove.player.display.tasks.LoadImageTask;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.ad.Ad;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for displaying companion ads.
 */
@Emits(events = { "renderedCompanion" })
@ListensFor(events = { "startCompanion", "endCompanion" })
public class CompanionAdHandler extends AbstractComponent {

    private final static String TAG = CompanionAdHandler.class.getSimpleName();

    // Maps each container to the companion it shows; a null value marks it as free.
    // addCompanionContainer keeps at most one entry.
    private Map<ViewGroup, Companion> mContainerMap = new HashMap<>();

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context The {@link Context} to use.
     * @param eventEmitter The {@link EventEmitter} to use for this companion handler.
     */
    public CompanionAdHandler(@NonNull final Context context, @NonNull final EventEmitter eventEmitter) {
        super(eventEmitter, CompanionAdHandler.class);
        mContext = Objects.requireNonNull(context, "Context cannot be null");
        Objects.requireNonNull(eventEmitter, "EventEmitter cannot be null");
        addListener("startCompanion", new StartCompanionListener());
        addListener("endCompanion", new EndCompanionListener());
    }

    private void emitRenderedCompanion(final Ad ad) {
        final Map<String, Object> properties = new HashMap<>();
        properties.put("ssaiAd", ad);
        eventEmitter.emit("renderedCompanion", properties);
    }

    /**
     * Gets the {@link Companion} instance from the start and end companion event's properties.
     *
     * @param event The start/end companion event.
     * @return a {@link Companion} instance.
     */
    private Companion getCompanion(final Event event) {
        // Returns null when the property is missing or is not a Companion.
        final Object vastCompanion = event.properties.get("vastCompanion");
        if (vastCompanion instanceof Companion) {
            return (Companion) vastCompanion;
        }
        return null;
    }

    /**
     * Get the image view that is in the provided container. If not found then returns {@code null}.
     *
     * @param container a {@link ViewGroup}.
     * @return an {@link ImageView} or {@code null} if one not found.
     */
    private ImageView getImageView(@NonNull final ViewGroup container) {
        // Only the first ImageView child is used; any others are ignored.
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                final View child = container.getChildAt(i);
                if (child instanceof ImageView) {
                    return (ImageView) child;
                }
            }
        }
        return null;
    }

    /**
     * Gets the {@link URI} of the static resource for the {@code companion}.
     *
     * @param companion a {@link Companion}.
     * @return a {@link URI} or {@code null}.
     */
    @Nullable
    private URI getStaticResource(final Companion companion) {
        // Null when the companion has no static resource, which makes loadCompanionResource return
        // false.
        return companion.getStaticResource() != null ?
                companion.getStaticResource().getTextAsUri() :
                null;
    }

    /**
     * Loads the companion image resource into the {@code imageView}.
     *
     * @param imageView an {@link ImageView}.
     * @param companion a {@link Companion}
     * @param eventEmitter an {@link EventEmitter}
     *
     * @return true if able to load the companion or false otherwise.
     */
    private boolean loadCompanionResource(final ImageView imageView,
                                          final Companion companion,
                                          final EventEmitter eventEmitter) {
        // true means the load was started on the thread pool, not that the image has finished
        // loading.
        final LoadImageTask task = new LoadImageTask(imageView, eventEmitter);
        final URI uri = getStaticResource(companion);
        if (uri != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            return true;
        }
        return false;
    }

    /**
     * Sets up the clickthrough to send the user to the companion click through link in a browser.
     * Note this is a very simple implementation.
     *
     * @param companion a {@link Companion}
     * @param imageView an {@link ImageView} with the companion on it.
     */
    private void setupClickThroughHandler(final Companion companion, final ImageView imageView) {
        if (companion.getCompanionClickThrough() != null) {
            imageView.setOnClickListener(new CompanionClickHandler(companion));
        }
    }

    /**
     * Sets up the companion ad on the first container that has no companion yet.
     *
     * @param startCompanionEvent an {@link Event}
     * @param eventEmitter an {@link EventEmitter}
     */
    private void setupCompanion(final Event startCompanionEvent, final EventEmitter eventEmitter) {
        // Only the first free container is handled. The loop breaks after it whether or not
        // loading started, and on failure the container stays free.
        for (final ViewGroup container : mContainerMap.keySet()) {
            final Companion mapCompanion = mContainerMap.get(container);
            if (mapCompanion != null) {
                continue;
            }
            final Companion startCompanion = getCompanion(startCompanionEvent);
            ImageView imageView = getImageView(container);
            if (imageView == null) {
                // A full-size ImageView is created only when the container has none; later
                // companions reuse it.
                imageView = new ImageView(mContext);
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (startCompanion != null) {
                if (loadCompanionResource(imageView, startCompanion, eventEmitter)) {
                    setupClickThroughHandler(startCompanion, imageView);
                    container.setVisibility(View.VISIBLE);
                    // The container is marked occupied only once loading has started, and
                    // renderedCompanion follows that.
                    mContainerMap.put(container, startCompanion);

                    final Ad ad = startCompanionEvent.getProperty("ssaiAd", Ad.class);
                    if (ad != null) {
                        emitRenderedCompanion(ad);
                    }
                }
            }
            break;
        }
    }

    /**
     * Adds the specified container. If this isn't the first container added then
     * calls {@link #clearCompanionContainers()} which will remove all containers.
     * In which case you should add the containers again.
     *
     * @param container the {@link ViewGroup} to show companion ads in.
     */
    public void addCompanionContainer(final ViewGroup container) {
        // Adding a container drops any earlier one and its companion entry. The dropped
        // container's views are left as they are.
        if (!mContainerMap.isEmpty()) {
            clearCompanionContainers();
        }
        mContainerMap.put(container, null);
    }

    /**
     * Removes all the containers.
     */
    public void clearCompanionContainers() {
        mContainerMap.clear();
    }

    /**
     * Listens for start companion events and then sets up the companion view for display.
     */
    public class StartCompanionListener implements EventListener {

        @Override
        public void processEvent(final Event event) {
            setupCompanion(event, eventEmitter);
        }
    }

    /**
     * Listens for end companion event and then removes the companion from the view.
     */
    public class EndCompanionListener implements EventListener {

        @Override
        public void processEvent(final Event event) {
            final Companion endCompanion = getCompanion(event);
            if (endCompanion == null) {
                return;
            }
            for (final ViewGroup container : mContainerMap.keySet()) {
                // Matching is by identity, so the end event must carry the same Companion instance
                // as the start event.
                if (mContainerMap.get(container) == endCompanion) {
                    // Reset the image view so it doesn't show the previous ad when it's displayed again.
                    mContainerMap.put(container, null);
                    // INVISIBLE keeps the container's layout space while it is empty.
                    container.setVisibility(View.INVISIBLE);
                    final ImageView imageView = getImageView(container);
                    if (imageView != null) {
                        imageView.setImageBitmap(null);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Handles the clicking on the Companion Ad.
     * Note this is a very simple implementation.
     */
    public class CompanionClickHandler implements View.OnClickListener {

        private final String TAG = getClass().getSimpleName();

        private Companion companion;

        /**
         * Constructor
         * @param companion a {@link Companion}
         */
        public CompanionClickHandler(Companion companion) {
            this.companion = companion;
        }

        /**
         * Sends the user to the companion click through link in a browser.
         *
         * @param v View
         */
        @Override
        public void onClick(View v) {
            // Any exception, such as no app handling the URL, is caught, so the click has no
            // effect.
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(companion.getCompanionClickThrough()));

                // Needed because mContext may not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);
            } catch (Exception e) {
                final String id = companion.getId() != null ?
                        companion.getId() : "<none>";
                final String url = companion.getCompanionClickThrough() != null ?
                        companion.getCompanionClickThrough() : "<none>";
                StringBuilder builder = new StringBuilder()
                        .append("Could not start the browser on URL: ")
                        .append(url)
                        .append(", for <CompanionClickThrough> with identifier")
                        .append(" '")
                        .append(id)
                        .append("'.");
                Log.e(TAG, builder.toString(), e);
            }
        }
    }
}
