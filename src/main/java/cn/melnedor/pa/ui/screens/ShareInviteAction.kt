/*
 * Fetches the user's invite link asynchronously and hands it to the system share sheet as plain
 * text, showing a short toast if the request fails.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 获取邀请链接并通过系统分享面板发送；失败时提示错误
internal class ShareInviteAction(
    private val scope: CoroutineScope,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching sends any exception from the request to onFailure instead of letting it
            // escape the coroutine.
            runCatching { ApiClient.myInvite() }
                .onSuccess { resp ->
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, resp.link)
                    }
                    // A null chooser title leaves the heading to the system.
                    context.startActivity(Intent.createChooser(send, null))
                }
                .onFailure { e ->
                    Toast.makeText(context, friendlyMessage(e), Toast.LENGTH_SHORT).show()
                }
        }
    }
}
