package keyhandling

import android.view.KeyEvent

/**
 * A screen that takes key events before the activity: MainTVActivity hands them to the top
 * controller and the side navigation to the top controller of its tab.
 *
 * @return true when the event was consumed
 */
interface KeyEventHandler {
    fun dispatchKeyEvent(event: KeyEvent): Boolean
}
