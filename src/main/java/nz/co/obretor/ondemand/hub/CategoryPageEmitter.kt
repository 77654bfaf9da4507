package nz.co.obretor.ondemand.hub

class CategoryPageEmitter(private val presenter: HubPresenterTV) :
    (HubPresenterTV.CategoryItem2.SingleCategory) -> Unit {
    override fun invoke(singleCategory: HubPresenterTV.CategoryItem2.SingleCategory) {
        // Pushes each mapped category to subscribers of the view state.
        presenter.viewStateSubject.onNext(singleCategory)
    }
}
