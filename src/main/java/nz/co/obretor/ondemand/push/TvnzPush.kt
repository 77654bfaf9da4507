/*
 * Exposes one shared TvnzPush instance, created on first access through a holder object.
 */
package nz.co.obretor.ondemand.push

class TvnzPush {

    companion object {
        val shared: TvnzPush by lazy { SharedHolder.pushInstance }
    }

    object SharedHolder {
        val pushInstance: TvnzPush = TvnzPush()
    }
}
