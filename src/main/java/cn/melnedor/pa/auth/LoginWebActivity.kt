/*
 * Hosts the authorize page in a WebView and watches for the melnedor-pa redirect carrying the
 * token. It watches link overrides, history updates, load errors, and a polling loop that reads
 * both the WebView URL and the JavaScript location. All of these feed tryCapture, where the
 * handled flag lets only the first success finish the activity. Storage is wiped first, and the
 * page loads only once cookie removal reports back.
 */
package cn.melnedor.pa.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.util.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * In-app UC login WebView. Captures the token from the `melnedor-pa://` redirect and
 * returns it as the activity result.
 */
class LoginWebActivity : ComponentActivity() {
    private lateinit var webView: WebView
    /**
     * Set once a token is found; it ends the polling loop and turns later capture attempts into
     * no-ops.
     */
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashReporter.trace(this, "Login", "onCreate start")
        try {
            webView = WebView(this).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        val url = request?.url ?: return false
                        // Returning true keeps the WebView from loading the custom-scheme URL once
                        // the token is taken; other URLs load normally.
                        return if (tryCapture(url)) true else false
                    }

                    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                        super.doUpdateVisitedHistory(view, url, isReload)
                        // Covers navigations recorded in history that may not pass through
                        // shouldOverrideUrlLoading.
                        tryCapture(Uri.parse(url))
                    }

                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        // A redirect to the custom scheme may surface as a load error;
                        // try capturing the token from its URL.
                        tryCapture(request?.url)
                    }
                }
                webChromeClient = WebChromeClient()
            }
        } catch (t: Throwable) {
            CrashReporter.trace(this, "Login", "WebView init FAILED: ${t.javaClass.name}: ${t.message}")
            CrashReporter.report(this, "Login", t)
            // If the WebView cannot be created, the caller sees a cancel and the rest of setup is
            // skipped.
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        setContentView(webView)

        onBackPressedDispatcher.addCallback(this) {
            // Back steps through the login pages first and cancels the login only from the first
            // page.
            if (webView.canGoBack()) webView.goBack() else { setResult(Activity.RESULT_CANCELED); finish() }
        }

        // Poll the url/location every 150ms while the flow runs and capture the token
        // from either source.
        lifecycleScope.launch {
            // Runs on lifecycleScope's main dispatcher, so WebView calls are allowed here. It
            // stops once handled turns true or the activity is destroyed.
            while (!handled) {
                delay(150)
                // No url yet before the first page load starts (the cookie clear may still run).
                webView.url?.let { tryCapture(Uri.parse(it)) }
                try {
                    // The result is JSON-encoded, so quotes are trimmed. A null location arrives
                    // as the text null and fails the scheme check.
                    webView.evaluateJavascript("window.location.href") { raw ->
                        val urlStr = raw?.trim('"') ?: return@evaluateJavascript
                        if (urlStr.startsWith("melnedor-pa://")) tryCapture(Uri.parse(urlStr))
                    }
                } catch (_: Exception) { }
            }
        }

        // Clean slate for a fresh login; the loadUrl is sequenced after the async cookie clear.
        webView.clearCache(true)
        webView.clearHistory()
        WebStorage.getInstance().deleteAllData()
        // Removal is asynchronous, so the authorize page is requested only after old cookies are
        // gone.
        CookieManager.getInstance().removeAllCookies {
            CrashReporter.trace(this, "Login", "loading ${AuthManager.AUTHORIZE_URL}")
            webView.loadUrl(AuthManager.AUTHORIZE_URL)
        }
    }

    private fun tryCapture(uri: Uri?): Boolean {
        // Returns false both when already handled and when the URI holds no token, so the override
        // callback lets such loads proceed.
        if (handled) return false
        val token = AuthManager.extractToken(uri) ?: return false
        handled = true
        finishWithToken(token)
        return true
    }

    private fun finishWithToken(token: String) {
        CrashReporter.trace(this, "Login", "token captured, finishing (len=${token.length})")
        ApiClient.token = token
        // Uses the process-wide companion scope because finish() follows at once and would cancel
        // a lifecycle-bound save.
        sessionScope.launch {
            runCatching { SessionManager(applicationContext).setToken(token) }
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TOKEN, token))
        finish()
    }

    companion object {
        const val EXTRA_TOKEN = "token"
        private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
