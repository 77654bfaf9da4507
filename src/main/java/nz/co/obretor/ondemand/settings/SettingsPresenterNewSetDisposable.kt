/*
 * Hands the Disposable it receives to the presenter, which keeps it in speedTestDisposable.
 */
package nz.co.obretor.ondemand.settings

import io.reactivex.disposables.Disposable

internal class SettingsPresenterNewSetDisposable(private val presenter: SettingsPresenter) : ((Disposable) -> Unit) {
    override fun invoke(disposable: Disposable) {
        presenter.speedTestDisposable = disposable
    }
}
