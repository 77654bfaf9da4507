/*
 * Package names of WebView providers. allPackages returns every entry except PreKitKat, with
 * Chrome first.
 */
package com.welveza.core4.extensions

enum class WebViewProvider(val packageName: String) {

    PreKitKat("pre-kit-kat"),
    SystemWebView("com.google.android.webview"),
    Chrome("com.android.chrome"),
    ChromeBeta("com.chrome.beta"),
    ChromeDev("com.chrome.dev"),
    ChromeCanary("com.chrome.canary");

    companion object {
        fun allPackages() = arrayOf(
            Chrome, SystemWebView, ChromeBeta, ChromeDev, ChromeCanary
        )
    }
}
