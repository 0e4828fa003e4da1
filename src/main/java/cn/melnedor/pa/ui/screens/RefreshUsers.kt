/*
 * Reloads the admin user list on demand: it raises the loading flag and clears any old error
 * before a main-scope coroutine fetches the users.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.AdminUserInfo
import cn.melnedor.pa.network.ApiClient
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Suppress("ktlint:standard:class-naming")
internal class RefreshUsers(
    val allUsers: MutableState<List<AdminUserInfo>>,
    val errorMsg: MutableState<String?>,
    val loading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke(): Unit = run {
        loading.value = true
        errorMsg.value = null
        MainScope().launch {
            runCatching { ApiClient.adminUsers() }
                .onSuccess { allUsers.value = it }
                .onFailure { errorMsg.value = it.message }
            // This runs after either outcome, so loading always clears; on failure the previous
            // list stays and only the message changes.
            loading.value = false
        }
    }
}
