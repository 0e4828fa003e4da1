/*
 * Error details: an optional message, quota and real-name flags, and a quota type, all with
 * defaults.
 */
package cn.melnedor.pa.network

data class HttpErrorInfo(
    val message: String? = null,
    val quotaExhausted: Boolean = false,
    val quotaType: String = "",
    val needRealname: Boolean = false
)
