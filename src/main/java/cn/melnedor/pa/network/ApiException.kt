/*
 * Sealed set of API failures as unchecked exceptions, so callers can handle every case in an
 * exhaustive when.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf

// ===== 异常 =====
sealed class ApiException(message: String) : RuntimeException(message) {
    object Unauthorized : ApiException(L("api.unauthorized"))
    /**
     * Keeps the HTTP status code for callers; the message is built by Lf from that code.
     */
    class Http(val code: Int) : ApiException(Lf("api.http", code))
    class Server(message: String) : ApiException(message)
    object NeedRealname : ApiException("开始评估前需先完成实名认证")
    /** 权益额度用完，具体额度由 [type] 标识 */
    class QuotaExhausted(message: String, val type: String) : ApiException(message)
}
