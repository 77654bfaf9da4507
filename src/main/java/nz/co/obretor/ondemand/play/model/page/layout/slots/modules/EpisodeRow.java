/*
 * Models an episode row module with a content href and a timeout. The timeout is kept as the raw
 * JSON string, and getTimeoutInSeconds converts it to seconds.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import util.NumberParser;

public final class EpisodeRow extends Module {

    public static final Companion Companion = new Companion(null);
    /**
     * Seconds used when the JSON has no timeout value.
     */
    public static final int DEFAULT_TIMEOUT = 15;

    @SerializedName("href")
    private String href;

    @SerializedName("timeout")
    private String timeout;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public final String getHref() {
        return this.href;
    }

    public final String getTimeout() {
        return this.timeout;
    }

    /**
     * A null timeout yields DEFAULT_TIMEOUT, which is 15. Any non-null string goes to
     * NumberParser.toInt, so that method's parsing rules decide the result.
     */
    public final int getTimeoutInSeconds() {
        String timeout = this.timeout;
        return timeout == null ? DEFAULT_TIMEOUT : NumberParser.toInt(timeout);
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final void setTimeout(String timeout) {
        this.timeout = timeout;
    }
}
