package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.HttpException

// ── Backend error response ────────────────────────────────────────────

/** Fields that may appear in a backend error body. */
@Serializable
private data class HttpErrorBody(
    val detail: String? = null,
    val error: String? = null,
    val msg: String? = null,
    @SerialName("quota_exhausted") val quotaExhausted: Boolean? = null,
    @SerialName("quota_type")      val quotaType: String? = null,
    @SerialName("need_realname")   val needRealname: Boolean? = null,
)

/**
 * 解析 HTTP 错误响应体：detail / error / msg 依次取第一个作为说明。响应体不是 JSON 或字段类型不符时
 * 返回全默认的 [HttpErrorInfo]。
 */
internal fun parseHttpError(e: HttpException): HttpErrorInfo {
    val b = runCatching {
        ApiClient.json.decodeFromString(HttpErrorBody.serializer(), e.response()?.errorBody()?.string() ?: "")
    }.getOrNull() ?: return HttpErrorInfo()
    return HttpErrorInfo(
        message = b.detail ?: b.error ?: b.msg,
        quotaExhausted = b.quotaExhausted == true,
        quotaType = b.quotaType ?: "",
        needRealname = b.needRealname == true,
    )
}
