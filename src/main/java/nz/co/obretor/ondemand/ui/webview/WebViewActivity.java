/*
 * Shows a web page from the "extra_url" intent extra inside a WebViewFragment, with back, forward,
 * reload, stop and done buttons. onCreate wires the buttons and attaches the fragment, or reuses
 * the one the fragment manager restored under its tag. Posted WebViewEvent objects then drive the
 * loading screen, which of reload or stop is shown, and whether back and forward are enabled.
 * onClick forwards each button to the fragment's WebView, so the buttons do nothing until a
 * fragment and its WebView exist, except done, which always finishes.
 */
package nz.co.obretor.ondemand.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Pair;

import nz.co.obretor.ondemand.events.WebViewEvent;
import nz.co.obretor.ondemand.tv.R;
import nz.co.obretor.ondemand.ui.base.BaseActivity;

import o5.WebViewFragment;

import org.greenrobot.eventbus.Subscribe;

import q1.DefaultConstructorMarker;

/**
 * Display a web page
 */
public final class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is null when the URL extra was missing, which leaves every button except done inert.
     */
    public WebViewFragment fragment;

    public View backButton;

    public View forwardButton;

    public View reloadButton;

    public View stopButton;

    /**
     * This is cleared on the first LOAD_STARTED so the loading screen is shown only once per
     * activity instance.
     */
    public boolean firstLoad = true;

    static {
        new nz.co.obretor.ondemand.ui.webview.WebViewActivity.Companion(null);
    }

    public static final WebViewFragment attachWebViewFragment(WebViewActivity activity) {
        Intent intent = activity.getIntent();
        // With no URL, the exception goes to Crashlytics and null is returned, so onCreate stops
        // without a fragment.
        String stringExtra = intent.getStringExtra("extra_url");
        if (stringExtra == null) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(new Exception("url is null"));
            return null;
        }
        Pair<String, String> pair = new Pair<>("arg_url", stringExtra);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(BundleKt.bundleOf(pair));
        activity.fragment = webViewFragment;
        FragmentManager supportFragmentManagerCompat = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransactionBeginTransaction = supportFragmentManagerCompat.beginTransaction();
        // The tag must match the findFragmentByTag lookup in onCreate, which finds this fragment
        // again after recreation. Replace leaves only this fragment in the container.
        fragmentTransactionBeginTransaction.replace(R.id.webview_activity_webview_container, webViewFragment, "tag_webview_fragment").commit();
        return activity.fragment;
    }

    /**
     * A null WebView disables both buttons. Buttons still unset are skipped.
     */
    public final void updateNavigationButtons(WebView webView) {
        View backButton = this.backButton;
        if (backButton != null) {
            backButton.setEnabled(webView != null && webView.canGoBack());
        }
        View forwardButton = this.forwardButton;
        if (forwardButton != null) {
            forwardButton.setEnabled(webView != null && webView.canGoForward());
        }
    }

    @Override
    public void onClick(View view) {
        WebViewFragment webViewFragment = this.fragment;
        // This returns before the switch whenever there is no WebView, except for the done button.
        if (view.getId() != R.id.webview_activity_done && (webViewFragment == null ? null : webViewFragment.webView) == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.webview_activity_back:
                WebViewFragment webViewFragment2 = this.fragment;
                if (webViewFragment2 == null) {
                    return;
                }
                WebView webView = webViewFragment2.webView;
                if (webView == null) {
                    return;
                }
                webView.goBack();
                return;
            case R.id.webview_activity_forward:
                WebViewFragment webViewFragment3 = this.fragment;
                if (webViewFragment3 == null) {
                    return;
                }
                WebView webView2 = webViewFragment3.webView;
                if (webView2 == null) {
                    return;
                }
                webView2.goForward();
                return;
            case R.id.webview_activity_reload:
                WebViewFragment webViewFragment4 = this.fragment;
                if (webViewFragment4 == null) {
                    return;
                }
                WebView webView3 = webViewFragment4.webView;
                if (webView3 == null) {
                    return;
                }
                webView3.reload();
                return;
            case R.id.webview_activity_stop:
                WebViewFragment webViewFragment5 = this.fragment;
                if (webViewFragment5 == null) {
                    return;
                }
                WebView webView4 = webViewFragment5.webView;
                if (webView4 == null) {
                    return;
                }
                webView4.stopLoading();
                return;
            // Done bypasses the WebView guard, so it works even when no page could be loaded.
            case R.id.webview_activity_done:
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_webview);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        getWindow().getDecorView().setBackgroundColor(-1);
        this.backButton = findViewById(R.id.webview_activity_back);
        this.forwardButton = findViewById(R.id.webview_activity_forward);
        this.reloadButton = findViewById(R.id.webview_activity_reload);
        findViewById(R.id.webview_activity_done).setOnClickListener(this);
        this.stopButton = findViewById(R.id.webview_activity_stop);
        View backButton = this.backButton;
        // The view lookups are not null-checked, so the layout must contain all five button ids.
        backButton.setOnClickListener(this);
        View forwardButton = this.forwardButton;
        forwardButton.setOnClickListener(this);
        View reloadButton = this.reloadButton;
        reloadButton.setOnClickListener(this);
        View stopButton = this.stopButton;
        stopButton.setOnClickListener(this);
        // A null bundle means a fresh start, so a new fragment is built from the intent.
        if (bundle == null) {
            WebViewFragment webViewFragment = attachWebViewFragment(this);
            if (webViewFragment == null) {
                return;
            } else {
                this.fragment = webViewFragment;
            }
        } else {
            FragmentManager supportFragmentManagerCompat = getSupportFragmentManager();
            // After recreation the fragment manager has already restored the fragment, and adding
            // another would stack a second one in the container.
            Fragment fragmentFindFragmentByTag = supportFragmentManagerCompat.findFragmentByTag("tag_webview_fragment");
            WebViewFragment webViewFragment = fragmentFindFragmentByTag instanceof WebViewFragment ? (WebViewFragment) fragmentFindFragmentByTag : null;
            // The restored fragment is missing or of another type, so it is rebuilt from the
            // intent.
            if (webViewFragment == null) {
                webViewFragment = attachWebViewFragment(this);
                if (webViewFragment == null) {
                    return;
                }
            }
            this.fragment = webViewFragment;
        }
    }

    @Subscribe
    public final void onEvent(WebViewEvent event) {
        // Both branches pass this WebView on to updateNavigationButtons, which also handles null.
        WebView webView = event.view.get();
        WebViewEvent.Type type = event.type;
        switch (type) {
            // An error falls through to the finished handling, so the loading screen is dismissed
            // and reload comes back even when the page failed.
            case RECEIVED_ERROR:
            case LOAD_FINISHED: {
                dismissLoadingScreen();
                updateNavigationButtons(webView);
                View reloadButton = this.reloadButton;
                if (reloadButton != null) {
                    // Reload and stop swap places as loading finishes or starts.
                    reloadButton.setVisibility(View.VISIBLE);
                }
                View stopButton = this.stopButton;
                if (stopButton == null) {
                    break;
                }
                stopButton.setVisibility(View.GONE);
                break;
            }
            case LOAD_STARTED: {
                if (this.firstLoad) {
                    showLoadingScreen();
                    // Pending transactions are run at once, so the fragment replace and the
                    // loading screen take effect before later events.
                    getSupportFragmentManager().executePendingTransactions();
                    this.firstLoad = false;
                }
                updateNavigationButtons(webView);
                View reloadButton = this.reloadButton;
                if (reloadButton != null) {
                    reloadButton.setVisibility(View.GONE);
                }
                View stopButton = this.stopButton;
                if (stopButton == null) {
                    break;
                }
                stopButton.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        ActionBar actionBar;
        super.onResume();
        // Without an action bar, the title and up arrow are skipped.
        if ((actionBar = getSupportActionBar()) == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // A missing "extra_title" extra gives a null title.
        actionBar.setTitle(intent.getStringExtra("extra_title"));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
