/*
 * Reports guide completion to the server; any thrown error is swallowed.
 */
package cn.melnedor.pa.auth

import cn.melnedor.pa.network.ApiClient

/** 标记新手引导完成 */
internal class SessionViewModelMarkGuideDone {
    suspend operator fun invoke() {
        runCatching { ApiClient.guideDone() }
    }
}
