package nz.co.obretor.ondemand.play.ui.video;

/**
 * An error raised during playback.
 */
public final class PlaybackErrorException extends Exception {

    /**
     * @see Exception#Exception(String)
     */
    public PlaybackErrorException(final String message) {
        // Carries only a message. No cause is attached.
        super(message);
    }

}
