/*
 * Fetches PA info from ApiClient.
 */
package cn.melnedor.pa.auth

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.PAMeResponse

/** 拉取 PA 信息，结果以 Result 返回。 */
internal class SessionViewModelRefreshPaDeferred {
    /**
     * Errors come back as a failed Result and are never thrown.
     */
    suspend operator fun invoke(): Result<PAMeResponse> = runCatching { ApiClient.paMe() }
}
