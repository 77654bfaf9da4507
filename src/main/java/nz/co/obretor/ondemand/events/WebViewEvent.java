/*
 * Reports a WebView lifecycle moment with the view held weakly, so a pending event never keeps the
 * view alive and get() may return null.
 */
package nz.co.obretor.ondemand.events;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public final class WebViewEvent {
    public final Type type;
    public final WeakReference<WebView> view;

    public enum Type {
        LOAD_STARTED,
        LOAD_FINISHED,
        RECEIVED_ERROR,
        VIEW_CREATED
    }

    public WebViewEvent(Type type, WebView view) {
        this.type = type;
        this.view = new WeakReference<>(view);
    }
}
