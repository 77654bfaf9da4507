/*
 * Ignores the Boolean result of a favourite click, so invoking it has no effect.
 */
package nz.co.obretor.ondemand.show

class FavouritesClickDone : Function1<Boolean, Unit> {
    override fun invoke(done: Boolean) {
        // do nothing
    }
}
