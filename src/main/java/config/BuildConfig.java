package config;

/**
 * The app module's build flags.
 */
public final class BuildConfig {
    /** Push messages are handled (FirebaseMessageReceiver). */
    public static final boolean pushDisabled = false;
    /** Show labels read "20 Episodes" rather than "20 Episodes Available". */
    public static final boolean useShortEpisodeLabel = false;

    /** Video ads use the standard ad configuration rather than the Open Measurement one. */
    public static final boolean standard = false;

    private BuildConfig() {
    }
}
