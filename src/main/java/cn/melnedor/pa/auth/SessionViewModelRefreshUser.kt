/*
 * Fetches the current user; unlike the Result-returning fetchers, errors propagate to the caller.
 */
package cn.melnedor.pa.auth

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.User

/** 拉取当前用户，失败时抛出异常。 */
internal class SessionViewModelRefreshUser {
    suspend operator fun invoke(): User = ApiClient.me()
}
