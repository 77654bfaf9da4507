package nz.co.obretor.ondemand.player

/**
 * Ignores the emitted flag.
 */
internal object PlaybackFlagIgnorer : Function1<Boolean, Unit> {
    /**
     * Empty on purpose: each emitted Boolean is discarded.
     */
    override fun invoke(flag: Boolean) {
    }
}
