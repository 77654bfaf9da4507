/*
 * Wraps a callback in a Runnable so a handler can run it later.
 */
package app.show.click

internal class DelayedItemChangedRunnable(private val choice: Int, val onItemChanged: ()->Unit) : Runnable {

    override fun run() {
        when (choice) {
            0 -> onItemChanged()
            else -> onItemChanged()
        }
    }
}
