/*
 * A no-argument callback that hides the loader at once, then starts the player unless an
 * interactive ad is active.
 */
package nz.co.obretor.ondemand.player

@Suppress("UNCHECKED_CAST")
private class CheckAndStartInteractiveAdAction(
    private val controller: BaseUniversalVideoPlayerControllerTV<*, *>
) : () -> Unit {

    override fun invoke() {
        controller.setLoaderVisible(0L, false)

        // A null innovidAdWrapper counts as no active ad, so the player starts.
        if (controller.innovidAdWrapper?.adActive != true) {
            controller.player?.start()
        }
    }
}
