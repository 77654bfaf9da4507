/*
 * Callback taking no arguments whose invocation does nothing at all.
 */
package nz.co.obretor.ondemand.settings

internal object SettingsPresenterNewLogoutConfirmed : (() -> Unit) {
    override fun invoke() {}
}
