/*
 * Accepts a Boolean result and discards it without any effect.
 */
package nz.co.obretor.ondemand.settings

internal object SettingsPresenterNewIgnoreResult : ((Boolean) -> Unit) {
    override fun invoke(unused: Boolean) {}
}
