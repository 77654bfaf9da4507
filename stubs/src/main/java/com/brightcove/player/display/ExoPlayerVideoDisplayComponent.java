// Stand-in for the player SDK's ExoPlayer display component: it keeps the settings the app makes
// (buffering, timeouts, DRM, metadata listener); there is no decoder or renderer behind it.
package com.brightcove.player.display;

import com.brightcove.player.config.LoadControlConfig;
import com.brightcove.player.model.RendererConfig;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.RenderView;
import com.google.android.exoplayer2.metadata.Metadata;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
    public interface MetadataListener {
        void onMetadata(Metadata metadata);
    }

    private final RenderView renderView;
    private MetadataListener metadataListener;
    private LoadControlConfig loadControlConfig;
    private RendererConfig rendererConfig;
    private boolean allowHlsChunklessPreparation;
    private boolean useDrmSessionsForClearContent;
    private int connectTimeoutMs;
    private int readTimeoutMs;

    public ExoPlayerVideoDisplayComponent(RenderView renderView, BaseVideoView videoView) {
        super(videoView);
        this.renderView = renderView;
    }

    public RenderView getRenderView() {
        return renderView;
    }

    /**
     * The listener is only stored and never called here, while the SDK's component hands it the
     * timed metadata read from the stream.
     */
    public void setMetadataListener(MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public MetadataListener getMetadataListener() {
        return metadataListener;
    }

    public void setLoadControlConfig(LoadControlConfig loadControlConfig) {
        this.loadControlConfig = loadControlConfig;
    }

    public LoadControlConfig getLoadControlConfig() {
        return loadControlConfig;
    }

    public void setRendererConfig(RendererConfig rendererConfig) {
        this.rendererConfig = rendererConfig;
    }

    public RendererConfig getRendererConfig() {
        return rendererConfig;
    }

    public void setAllowHlsChunklessPreparation(boolean allow) {
        allowHlsChunklessPreparation = allow;
    }

    public void setUseDrmSessionsForClearContent(boolean use) {
        useDrmSessionsForClearContent = use;
    }

    public boolean getUseDrmSessionsForClearContent() {
        return useDrmSessionsForClearContent;
    }

    public void setConnectAndReadTimeoutMs(int connectTimeoutMs, int readTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
    }

    public int getReadTimeoutMs() {
        return readTimeoutMs;
    }
}
