/*
 * Consumes a Back key press only when the wrapper's web view can go back, moving it one page back;
 * otherwise, and for key-up events, returns false so Back passes on.
 */
package ads

import android.view.KeyEvent
import android.view.View
import nz.co.obretor.ondemand.player.InnovidAdWrapper

class InnovidBackKeyListener(val wrapper: InnovidAdWrapper) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean =
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            wrapper.webView?.let {
                if (it.canGoBack()) {
                    it.goBack()
                    true
                } else {
                    false
                }
            } ?: false
        } else {
            false
        }
}
