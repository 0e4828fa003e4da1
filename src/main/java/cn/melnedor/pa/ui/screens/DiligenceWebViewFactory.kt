/*
 * Builds the WebView that shows the diligence HTML held in shared state. JavaScript is turned off,
 * and the current content is loaded once at creation.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class DiligenceWebViewFactory(
    private val diligenceHtml: MutableState<String?>,
) : (Context) -> WebView {
    override fun invoke(ctx: Context): WebView = WebView(ctx).apply {
        settings.javaScriptEnabled = false
        loadData(diligenceHtml.value.orEmpty(), "text/html; charset=utf-8", "utf-8")
    }
}
