package com.brightcove.player.mediacontroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.SDKUtils;
import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Connects a video's preview thumbnail sources to the seek bar preview. It selects one format,
 * builds a ThumbnailDocument from it off the caller's path, and hands the result to the
 * PreviewLoader. It emits thumbnailFormatSelected for every loaded video and
 * seekControllerConfiguration on TV devices.
 */
@Emits(events = {"thumbnailFormatSelected", "seekControllerConfiguration" })
@ListensFor(events = { "didSetVideo",
                       "configurationChanged",
                       "restoreDefaultMediaController" })
public final class ThumbnailComponent extends AbstractComponent
{
    // TV defaults in milliseconds: a 3000 ms seek step, a 1000 ms wait before hold-to-seek starts,
    // and updates every 100 ms while held.
    private final static int DEFAULT_TV_SEEK_TIME = (int) TimeUnit.SECONDS.toMillis(3);
    private final static int DEFAULT_TV_SEEK_PERCENTAGE = 1;
    private final static int DEFAULT_TV_ON_HOLD_WAIT_TIME = (int) TimeUnit.SECONDS.toMillis(1);
    private final static int DEFAULT_TV_ON_HOLD_UPDATE_FREQUENCY_TIME = 100;

    /**
     * A {@link PreviewLoader} for displaying a thumbnail for a scrub position in the
     * {@link BrightcoveSeekBar}
     */
    @NonNull
    private PreviewLoader mPreviewLoader;

    /**
     * A {@link ThumbnailDocumentCreator} for creating a {@link ThumbnailDocument} from a set of
     * {@link TimedThumbnail TimedThumbnails}
     */
    @NonNull
    private ThumbnailDocumentCreator mThumbnailDocumentCreator;

    /**
     * A selector to be used to select a {@link PreviewThumbnailFormat} from a list of formats.
     */
    @NonNull
    private PreviewThumbnailFormatSelector mPreviewThumbnailFormatSelector;

    /**
     * The PreviewThumbnailView used to display thumbnail previews from the underlying
     * BrightcoveMediaController's BrightcoveSeekBar
     */
    @Nullable
    private PreviewThumbnailView mPreviewThumbnailView;

    @NonNull
    private final BaseVideoView mBaseVideoView;

    /**
     * Creates a new {@link ThumbnailComponent} for a {@link BaseVideoView}
     *
     * @param baseVideoView the {@link BaseVideoView} associated to this {@code ThumbnailComponent}
     */
    public ThumbnailComponent(@NonNull BaseVideoView baseVideoView) {
        super(baseVideoView.getEventEmitter(), ThumbnailComponent.class);
        mBaseVideoView = baseVideoView;
        // These defaults use the view's context. The format selector reads the screen size once,
        // here, so later size changes do not affect it.
        mPreviewLoader = DefaultPreviewLoader.createDefault(mBaseVideoView.getContext());
        mPreviewThumbnailFormatSelector = ScreenSizeThumbnailFormatSelector.create(mBaseVideoView.getContext());
        mThumbnailDocumentCreator = new DefaultThumbnailDocumentCreator();
    }

    /**
     * Returns the current {@link PreviewLoader} associated to this
     * {@link ThumbnailComponent}.
     *
     * @return the current {@link PreviewLoader}
     */
    @NonNull
    public PreviewLoader getPreviewLoader() {
        return mPreviewLoader;
    }

    /**
     * Returns the current {@link ThumbnailDocumentCreator} associated to this
     * {@link ThumbnailComponent}, the default creator is {@link DefaultThumbnailDocumentCreator}
     *
     * @return the current {@link ThumbnailDocumentCreator}
     */
    @NonNull
    public ThumbnailDocumentCreator getThumbnailDocumentCreator() {
        return mThumbnailDocumentCreator;
    }

    /**
     * Sets the {@link PreviewLoader} used to display thumbnails for a scrub position in a
     * {@link BrightcoveSeekBar}.
     *
     * @param previewLoader the {@link PreviewLoader} to use
     */
    public void setPreviewLoader(@NonNull PreviewLoader previewLoader) {
        // The new loader is also pushed to a view that is already attached, so it takes effect
        // without reassigning the controller.
        mPreviewLoader = Objects.requireNonNull(previewLoader, "PreviewLoader cannot be null");
        if (mPreviewThumbnailView != null) {
            mPreviewThumbnailView.setPreviewLoader(mPreviewLoader);
        }
    }

    /**
     * Sets the {@link ThumbnailDocumentCreator} used to create a {@link ThumbnailDocument}
     * from a set of {@link TimedThumbnail TimedThumbnails}
     *
     * @param thumbnailDocumentCreator the {@link ThumbnailDocumentCreator} to use
     */
    public void setThumbnailDocumentCreator(@NonNull ThumbnailDocumentCreator thumbnailDocumentCreator) {
        // Used from the next video load onward. A task that has already started keeps the creator
        // it was given.
        mThumbnailDocumentCreator = Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
    }

    /**
     * Sets the currently assigned {@link PreviewThumbnailFormat} selector
     *
     * @param previewThumbnailFormatSelector the selector used to select a {@link PreviewThumbnailFormat}
     */
    public void setThumbnailFormatSelector(
        @NonNull PreviewThumbnailFormatSelector previewThumbnailFormatSelector) {
        // Consulted on the next didSetVideo, not for the video already loaded.
        mPreviewThumbnailFormatSelector = Objects.requireNonNull(previewThumbnailFormatSelector, "PreviewThumbnailFormatSelector cannot be null");
    }

    /**
     * Initializes the controller with a {@link PreviewThumbnailView}
     */
    public void setupPreviewThumbnailController() {
        // create a new controller with a {@link PreviewThumbnailView}
        final BrightcoveMediaController controller = new BrightcoveMediaController(mBaseVideoView, R.layout.media_controller_with_preview);
        // Throws IllegalStateException if the layout's seek bar is not a PreviewThumbnailView,
        // before any listener is registered. The same controller instance is captured by both
        // listeners below and reattached on each event; no new controller is created.
        setPreviewThumbnailController(controller);
        // call to load the thumbnails after the video loads
        addListener("didSetVideo", new SwitchEventListener(this, 2));
        // register event caller to reassign the thumbnail controller on screen state changes
        addListener("configurationChanged", new ThumbnailEventListener(this, controller, 0));
        // register event caller to reassign the thumbnail controller on restore default controller
        addListener("restoreDefaultMediaController", new ThumbnailEventListener(this, controller, 1));
    }

    /**
     * Clears the {@link ThumbnailDocument} currently associated to this component at runtime
     */
    private void clearThumbnailDocument() {
        // Called on a separate thread when no format could be selected, so a previous video's
        // thumbnails are not shown for the new one.
        mPreviewLoader.setThumbnailDocument(ThumbnailDocument.EMPTY);
    }

    /**
     * An Override for TV devices that configures seek parameters on remote control button events.
     */
    @VisibleForTesting
    public void setupTelevisionMode() {
        // All values are milliseconds except seekPercentage and the boolean flag. The receiver
        // reads these exact key strings, so they must be kept as spelled.
        final HashMap<String, Object> data = new HashMap<>();
        data.put("seekDefault", DEFAULT_TV_SEEK_TIME);
        data.put("seekDefaultLong", DEFAULT_TV_SEEK_TIME);
        data.put("seekRelativeEabled", true);
        data.put("seekPercentage", DEFAULT_TV_SEEK_PERCENTAGE);
        data.put("seekOnHoldWaitTime", DEFAULT_TV_ON_HOLD_WAIT_TIME);
        data.put("seekOnHoldUpdateFreq", DEFAULT_TV_ON_HOLD_UPDATE_FREQUENCY_TIME);
        eventEmitter.emit("seekControllerConfiguration", data);
    }

    /**
     * Loads the preview thumbnails associated to the video passed as part
     * of the didSetVideo event.
     *
     * @param event the event that trigger the thumbnail preview load
     */
    private void loadVideoThumbnails(Event event) {
        // Events without a video property are ignored, and the previous document stays on the
        // loader.
        final Video video = event.getProperty("video", Video.class);
        if (video != null) {
            loadPreviewThumbnails(video);
        }
    }

    /**
     * Reassigns the preview controller, this involves {@link PreviewThumbnailView#reset()} to
     * clear current view data and {@link PreviewThumbnailView#setPreviewLoader(PreviewLoader)}
     * to reassign the current preview loADER configuration with value in {@link #mPreviewLoader}.
     *
     * @param controller the {@link BrightcoveMediaController} with preview capabilities
     * @throws IllegalStateException when controller is not capable of supporting preview controller behavior
     */
    private void setPreviewThumbnailController(BrightcoveMediaController controller) {
        // The old view is reset before it is replaced. When the controller returns the same seek
        // bar, that seek bar is reset and then configured again.
        if (mPreviewThumbnailView != null) {
            mPreviewThumbnailView.reset();
        }
        BrightcoveSeekBar brightcoveSeekBar = controller.getBrightcoveSeekBar();
        if (brightcoveSeekBar instanceof PreviewThumbnailView) {
            mPreviewThumbnailView = (PreviewThumbnailView) brightcoveSeekBar;
            // reset() may have cleared the view's state, so the current loader is always set again
            // here.
            mPreviewThumbnailView.setPreviewLoader(mPreviewLoader);
            mPreviewThumbnailView.attachPreviewFrameLayout(mBaseVideoView, controller.getBrightcoveControlBar());
        } else {
            // Thrown from setup and also from the configurationChanged and
            // restoreDefaultMediaController handlers.
            throw new IllegalStateException("Brightcove controller does not support thumbnail scrubbing");
        }
    }

    /**
     * Performs the work to retrieve the {@link PreviewThumbnailFormat PreviewThumbnailFormats} from
     * the {@link Video} passed as input to this component.
     *
     * This method relies on the {@link #mPreviewThumbnailFormatSelector} to select one of the
     * available {@link PreviewThumbnailFormat PreviewThumbnailFormats}.
     * Once a {@link PreviewThumbnailFormat} has been selected, then some additional work needs to
     * be performed to create the {@link ThumbnailDocument} that will be used to display the thumbnail images
     * while seeking/scrubbing. That work is carried on the {@link LoadPreviewThumbnailTask}.
     *
     * Once the task has completed, the resulting {@link ThumbnailDocument} is set on the current
     * {@link PreviewLoader}. If no format could be selected, the {@link PreviewLoader} is given an
     * empty {@link ThumbnailDocument} instead.
     *
     */
    private void loadPreviewThumbnails(@NonNull Video video) {
        Objects.requireNonNull(video, "Video cannot be null");

        // The selector may reorder this list in place; ScreenSizeThumbnailFormatSelector sorts it.
        final List<PreviewThumbnailFormat> previewThumbnailFormats = video.getPreviewThumbnailSources();
        final PreviewThumbnailFormat format = mPreviewThumbnailFormatSelector.select(previewThumbnailFormats);
        // Emitted before any loading starts, including when the result is EMPTY, so listeners can
        // see that nothing was chosen.
        emitThumbnailFormatSelected(format);
        if (format == PreviewThumbnailFormat.EMPTY) {
            // Selector 2 reaches SwitchRunnable's default branch, which resets the loader to
            // ThumbnailDocument.EMPTY.
            new Thread(new SwitchRunnable(ThumbnailComponent.this, 2)).start();
        } else {
            // The document is built asynchronously and only reaches the loader in the callback.
            new LoadPreviewThumbnailTask(mThumbnailDocumentCreator,
                thumbnailDocument -> {
                    mPreviewLoader.setThumbnailDocument(thumbnailDocument);
                }
            ).execute(format);
        }
        // Checked on every video load, whether or not thumbnails were found.
        if (SDKUtils.checkTvMode(mBaseVideoView.getContext())) {
            setupTelevisionMode();
        }
    }

    /**
     * Emits a thumbnailFormatSelected event
     * @param thumbnailFormatSelected the selected {@link PreviewThumbnailFormat}
     */
    private void emitThumbnailFormatSelected(PreviewThumbnailFormat thumbnailFormatSelected) {
        final HashMap<String, Object> props = new HashMap<>();
        // Listeners read the selected format under this key.
        props.put("previewThumbnailFormatSelector", thumbnailFormatSelected);
        getEventEmitter().emit("thumbnailFormatSelected", props);
    }

    /**
     * Resets the thumbnail document of the given component to an empty one.
     *
     * @param component the target component
     */
    public static void resetThumbnailDocument(ThumbnailComponent component) {
        // These static entry points let the selector-based listener and runnable classes reach
        // private methods.
        component.clearThumbnailDocument();
    }

    /**
     * Called when the didSetVideo event is received.
     *
     * The thumbnails for the associated video are load here using the underlying
     * {@link PreviewLoader}
     *
     * @param component the target component
     * @param event the event that trigger the thumbnail preview load
     */
    public static void onDidSetVideo(ThumbnailComponent component, Event event) {
        component.loadVideoThumbnails(event);
    }

    /**
     * Called when the configurationChanged event is received for the desired controller.
     *
     * @param component the target component
     * @param controller the {@link BrightcoveMediaController} with preview capabilities
     * @param event the event that trigger the configuration change
     */
    public static void onConfigurationChanged(ThumbnailComponent component, BrightcoveMediaController controller, Event event) {
        component.onControllerConfigured(controller, event);
    }

    /**
     * Called when the restoreDefaultMediaController event is received for the desired controller.
     *
     * @param component the target component
     * @param controller the {@link BrightcoveMediaController} with preview capabilities
     * @param event the event that trigger the controller restore
     */
    public static void onRestoreDefaultController(ThumbnailComponent component, BrightcoveMediaController controller, Event event) {
        component.onControllerRestored(controller, event);
    }

    // The event is unused. Both configuration changes and restores simply reattach the same
    // controller.
    private void onControllerConfigured(BrightcoveMediaController controller, Event event) {
        setPreviewThumbnailController(controller);
    }

    private void onControllerRestored(BrightcoveMediaController controller, Event event) {
        setPreviewThumbnailController(controller);
    }

}
