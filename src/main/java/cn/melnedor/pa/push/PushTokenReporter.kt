/*
 * Stores the token from setToken for later register calls; unregister needs no stored token.
 */
package cn.melnedor.pa.push

import cn.melnedor.pa.network.ApiClient

/**
 * 把推送 token 上报到服务端（在协程中执行），上报失败时静默忽略。
 * 没有 token 时 [register] 直接返回。
 */
object PushTokenReporter {

    /**
     * Only setToken writes this; passing null makes later register calls send nothing.
     */
    var currentToken: String? = null
        private set

    fun setToken(token: String?) {
        currentToken = token
    }

    suspend fun register() {
        val token = currentToken ?: return
        runCatching { ApiClient.registerDeviceToken(token) }
    }

    suspend fun unregister() {
        runCatching { ApiClient.unregisterDeviceToken() }
    }
}
