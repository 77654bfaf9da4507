package nz.co.obretor.ondemand.play.ui.video;

/**
 * A playback error of unknown type.
 */
public final class UnknownPlaybackErrorException extends Exception {

    /**
     * @see Exception#Exception(String)
     */
    public UnknownPlaybackErrorException(final String message) {
        // Extends Exception directly, not PlaybackErrorException, so catching one never catches
        // the other.
        super(message);
    }

}
