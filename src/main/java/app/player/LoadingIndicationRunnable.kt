/*
 * Runnable that invokes the supplied callback with false each time it runs; every value of kind,
 * matched or not, leads to that same call.
 */
package app.player

class LoadingIndicationRunnable (private val kind: Int,
                                 private val loadingIndication: ((Boolean) -> Unit)) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                loadingIndication(false)
            }
            0 -> {
                loadingIndication(false)
            }
            else -> {
                loadingIndication(false)
            }
        }

    }

}
