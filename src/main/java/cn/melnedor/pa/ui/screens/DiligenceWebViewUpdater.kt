/*
 * Loads the current diligence HTML into an existing WebView on each call, using the same MIME type
 * and encoding as the factory.
 */
package cn.melnedor.pa.ui.screens

import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class DiligenceWebViewUpdater(
    private val diligenceHtml: MutableState<String?>,
) : (WebView) -> Unit {
    override fun invoke(it: WebView) {
        it.loadData(diligenceHtml.value.orEmpty(), "text/html; charset=utf-8", "utf-8")
    }
}
