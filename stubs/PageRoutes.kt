/*
 * Stand-in for the app's backend: the site's pages that the app opens in a browser — the privacy
 * policy and the terms of use the privacy notice links to (privacy.html and terms.html under the
 * base URL). Each is the stand-in's plain page for that document and says what it is; a browser
 * sends no language header, so it says so in both languages.
 */
package cn.melnedor.pa.stub

/** Page → its document's title (zh, en). */
private val PAGES = mapOf("privacy.html" to ("隐私政策" to "Privacy Policy"), "terms.html" to ("用户协议" to "Terms of Use"))

internal fun Router.pages() {
    PAGES.forEach { (page, title) ->
        get(page) { _ ->
            val (zh, en) = title
            Raw(("<html><head><meta charset=\"utf-8\"><title>$zh / $en</title></head><body><h1>$zh / $en</h1>" +
                "<p>本应用的$zh（后端替身的页面）。</p><p>This app's $en (the backend stand-in's page for it).</p></body></html>")
                .toByteArray(), "text/html; charset=utf-8")
        }
    }
}
