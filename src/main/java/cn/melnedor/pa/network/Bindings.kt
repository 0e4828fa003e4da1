package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 账号的绑定信息：
 *
 * - email: 绑定的邮箱
 * - email_placeholder: 邮箱是否为占位邮箱
 * - phone: 绑定的手机号
 * - apple: 是否绑定了 Apple
 * - has_password: 是否设置过密码
 */
@Serializable
data class Bindings(
    val email: String? = null,
    @SerialName("email_placeholder") val emailPlaceholder: Boolean? = null,
    val phone: String? = null,
    val apple: Boolean? = null,
    @SerialName("has_password") val hasPassword: Boolean? = null,
)
