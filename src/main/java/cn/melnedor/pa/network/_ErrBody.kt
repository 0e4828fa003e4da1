package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Backend error response ────────────────────────────────────────────

/** Fields that may appear in a backend error body. */
@Serializable
private data class _ErrBody(
    val detail: String? = null,
    val error: String? = null,
    val msg: String? = null,
    @SerialName("quota_exhausted") val quotaExhausted: Boolean? = null,
    @SerialName("quota_type")      val quotaType: String? = null,
    @SerialName("need_realname")   val needRealname: Boolean? = null,
)
