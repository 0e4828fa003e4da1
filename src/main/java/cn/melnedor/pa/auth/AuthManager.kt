package cn.melnedor.pa.auth

import android.net.Uri
import cn.melnedor.pa.network.ApiClient

/** UC OAuth (implicit flow). */
object AuthManager {
    internal val AUTHORIZE_URL: String
        get() = ApiClient.edition.ucBase +
            "oauth/authorize?client_id=melnedor-pa&redirect_uri=melnedor-pa://sso&response_type=token"

    fun extractToken(data: Uri?): String? {
        // Any other scheme or host yields null, so unrelated URLs loaded in the WebView are
        // ignored.
        if (data == null || data.scheme != "melnedor-pa" || data.host != "sso") return null
        data.fragment?.split("&")?.forEach { part ->
            val kv = part.split("=", limit = 2)
            if (kv.size == 2 && kv[0] == "token") return kv[1]
        }
        data.getQueryParameter("token")?.let { if (it.isNotEmpty()) return it }
        val blob = data.fragment ?: data.query ?: data.toString()
        Regex("token=([^&]+)").find(blob)?.let { return it.groupValues[1] }
        return null
    }
}
