package nz.co.obretor.ondemand.hub

class FirstAttachLoaderToggle(val presenter: HubPresenterTV) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        // The loader is shown or hidden only on first attach.
        if (presenter.isFirstAttach) {
            presenter.view?.setLoaderVisible(
                0,
                loading
            )
        }
    }
}
