package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

// ===== 后台 =====
@Serializable
data class AdminUsersResponse(
    val status: String? = null,
    val users: List<AdminUserInfo> = emptyList(),
)
