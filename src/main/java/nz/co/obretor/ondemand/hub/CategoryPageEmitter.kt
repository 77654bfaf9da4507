/*
 * Pushes each mapped single-category item into the presenter's view-state subject, so its
 * subscribers receive it.
 */
package nz.co.obretor.ondemand.hub

class CategoryPageEmitter(private val presenter: HubPresenterTV) :
    (HubPresenterTV.CategoryItem.SingleCategory) -> Unit {
    override fun invoke(singleCategory: HubPresenterTV.CategoryItem.SingleCategory) {
        presenter.viewStateSubject.onNext(singleCategory)
    }
}
