/*
 * Maps media status codes 0 to 5 to named constants, and Companion.fromMediaStatus maps a code
 * back by scanning values() in declaration order.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import java.util.NoSuchElementException;

public enum ChromecastMediaStatus {

    UNKNOWN(0),
    IDLE(1),
    PLAYING(2),
    PAUSED(3),
    BUFFERING(4),
    LOADING(5);

    public static final Companion Companion = new Companion();
    private final int mediaStatus;

    ChromecastMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public final int getMediaStatus() {
        return mediaStatus;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * For example, 3 returns PAUSED, while a code outside 0 to 5, such as 6, throws
         * NoSuchElementException instead of returning UNKNOWN.
         */
        public final ChromecastMediaStatus fromMediaStatus(int mediaStatus) {
            for (ChromecastMediaStatus status : ChromecastMediaStatus.values()) {
                if ((status.getMediaStatus() == mediaStatus)) {
                    return status;
                }
            }
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
    }
}
