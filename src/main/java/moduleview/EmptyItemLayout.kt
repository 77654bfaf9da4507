/*
 * Supplies runtime-generated view ids that both the layout builder and the view holder use.
 */
package moduleview

import android.view.View

class EmptyItemLayout(option: Boolean = false) {

    companion object {
        val LAYOUT_ID = View.generateViewId()
        val TITLE_ID = View.generateViewId()
        val MESSAGE_ID = View.generateViewId()
    }
}
