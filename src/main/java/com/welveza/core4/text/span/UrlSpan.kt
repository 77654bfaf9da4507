/*
 * Opens the span's URL with a view intent when it is clicked, ignoring clicks that fall inside the
 * shared debounce window. It underlines the link unless underline is false.
 */
package com.welveza.core4.text.span

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.welveza.core4.util.Debounce

class UrlSpan(url: String, private val underline: Boolean = true) : URLSpan(url) {
    override fun onClick(widget: View) {
        if (Debounce.debounceOnClick()) {
            val uri = Uri.parse(url)
            val context = widget.context
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Tags the intent with this app's package name as the browser application id.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no app can handle the intent, nothing happens.
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
