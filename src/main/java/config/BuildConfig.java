package config;

/**
 * The app module's build flags.
 */
public final class BuildConfig {
    /** Push messages are handled (FirebaseMessageReceiver). */
    public static final boolean pushDisabled = false;

    private BuildConfig() {
    }
}
