package com.brightcove.player.mediacontroller;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.captioning.WebVTTParser;
import com.brightcove.player.model.WebVTTDocument;
import com.brightcove.player.util.Objects;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * doInBackground runs on a worker thread; onPostExecute then delivers the result on the main
 * thread.
 */
final class LoadPreviewThumbnailTask extends AsyncTask<PreviewThumbnailFormat, Void, ThumbnailDocument> {

    private static final String TAG = "LoadPreviewThumbnailTask";

    @NonNull
    private final Callback mCallback;
    @NonNull
    private final WebVTTMapper webVTTMapper;

    public LoadPreviewThumbnailTask(@NonNull ThumbnailDocumentCreator thumbnailDocumentCreator,
                                    @NonNull Callback callback) {
        Objects.requireNonNull(thumbnailDocumentCreator, "ThumbnailDocumentCreator cannot be null");
        this.mCallback = Objects.requireNonNull(callback, "Callback cannot be null");
        this.webVTTMapper = new WebVTTMapper(thumbnailDocumentCreator);
    }

    @Override
    public ThumbnailDocument doInBackground(PreviewThumbnailFormat... previewThumbnailFormats) {
        ThumbnailDocument thumbnailDocument = ThumbnailDocument.EMPTY;

        if (previewThumbnailFormats != null && previewThumbnailFormats.length > 0) {
            // Only the first format is used; any others are ignored.
            Uri previewThumbnailUri = previewThumbnailFormats[0].getUri();
            HttpURLConnection conn = null;
            try {
                URL url = new URI(previewThumbnailUri.toString()).toURL();
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                WebVTTDocument webVTTDocument = WebVTTParser.parse(conn.getInputStream(), "UTF-8");
                thumbnailDocument = webVTTMapper.apply(webVTTDocument);
            } catch (IOException | URISyntaxException exception) {
                // The document stays EMPTY when it cannot be loaded or parsed.
            } finally {
                if (conn != null) {
                    // Runs on both the success and the failure path, so the connection is always
                    // released once opened.
                    conn.disconnect();
                }
            }
        }

        return thumbnailDocument;
    }

    @Override
    public void onPostExecute(ThumbnailDocument thumbnailDocument) {
        super.onPostExecute(thumbnailDocument);
        this.mCallback.onThumbnailDocumentLoaded(thumbnailDocument);
    }

    /**
     * Interface for the client to be able to use the {@link ThumbnailDocument} once it's loaded.
     */
    public interface Callback {

        /**
         * Callback that returns the {@link ThumbnailDocument} resulting from the {@link LoadPreviewThumbnailTask}.
         * If there's an error, the {@link ThumbnailDocument} passed will be {@link ThumbnailDocument#EMPTY}.
         *
         * @param thumbnailDocument will never be {@code null}. If there's an error, {@link ThumbnailDocument#EMPTY} will be returned.
         */
        void onThumbnailDocumentLoaded(@NonNull ThumbnailDocument thumbnailDocument);

    }

}
