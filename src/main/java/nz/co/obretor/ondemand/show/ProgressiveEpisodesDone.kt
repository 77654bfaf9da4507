/*
 * Boolean callback that ignores its value and does nothing.
 */
package nz.co.obretor.ondemand.show

internal object ProgressiveEpisodesDone : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        //no op
    }
}
