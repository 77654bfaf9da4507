/*
 * A no-argument action whose invoke body is empty, so calling it has no effect.
 */
package nz.co.obretor.ondemand.navigation

internal object FadeInAction : () -> Unit {
    override fun invoke() {
    }
}
