/*
 * A single shared, stateless no-argument action that does nothing when invoked.
 */
package nz.co.obretor.ondemand.player

object LoadOnPauseAdViewAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
