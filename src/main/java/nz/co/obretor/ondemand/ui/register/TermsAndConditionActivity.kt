/*
 * Shows the terms and conditions in a black WebView. On create it shows a loading screen and
 * requests an HtmlBody from the API. On the main thread it fills a bundled HTML template with the
 * device type, the title and the returned body, then loads the result. The loading screen is
 * dismissed on error, on success and when the template fails, and the subscription is tied to the
 * activity's destruction.
 */
package nz.co.obretor.ondemand.ui.register

import a0.d0_2
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import api.ApiClientProvider
import c0.b_2
import com.welveza.core4.extensions.readToString
import device.DeviceInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.support.HtmlBody
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

class TermsAndConditionActivity : BaseActivity() {
    private var webView: WebView? = null
    private var htmlContent: String? = null

    companion object {
        private const val TERMS_FILE_NAME = "terms.html"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_terms_and_condition)
        webView = findViewById(R.id.terms_and_condition_webview)
        webView?.setBackgroundColor(Color.BLACK)

        showLoadingScreen()
        ApiClientProvider.getInstance().api.termsCond
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : d0_2<HtmlBody> {
                    override fun onError(error: Throwable) {
                        dismissLoadingScreen()
                        OnDemandApp.handleError(error)
                    }

                    // Binding the disposable to destroy stops callbacks from touching the WebView
                    // after the activity is gone.
                    override fun onSubscribe(d: b_2) {
                        bindDisposableToDestroy(d)
                    }

                    override fun onSuccess(html: HtmlBody) {
                        val title = getString(R.string.house_rules)
                        // A null body loads nothing, leaving the WebView empty, but the loading
                        // screen is still dismissed.
                        if (html.body != null) {
                            val content: String
                            try {
                                var template = assets.open(TERMS_FILE_NAME).readToString()
                                // Tablet is checked before TV, so a device that reports both gets
                                // androidtablet. Any other device gets androidphone.
                                template = Regex("\\{\\{device-type\\}\\}")
                                        .replace(template, if (DeviceInfo.isTablet) "androidtablet" else if (DeviceInfo.isTv) "androidtv" else "androidphone")
                                template = Regex("\\{\\{title\\}\\}").replace(template, title)
                                // escapeReplacement keeps any $ or backslash in the server body
                                // literal, so they are not read as group references. The title is
                                // inserted without this escaping.
                                template = Regex("\\{\\{content\\}\\}")
                                        .replace(template, Regex.escapeReplacement(html.body!!))
                                content = template
                                htmlContent = content
                            } catch (e: IOException) {
                                finish()
                                dismissLoadingScreen()
                                return
                            }

                            // The encoding argument makes non-ASCII text render as UTF-8.
                            webView?.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
                        }
                        dismissLoadingScreen()
                    }
                })

        // This runs right after subscribing. htmlContent is set only inside onSuccess, so this
        // loads the page only if that callback has already run by this point.
        htmlContent?.let {
            webView?.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
        }
    }

    /**
     * The empty body means this activity runs no splash notification check of its own.
     */
    override fun doSplashNotificationCheck() {
        // Do nothing.
    }
}
