/*
 * Ignores the message and stops accepting once the given scope is cancelled or completed.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** 发起 launch 的作用域仍活跃时继续接收 */
internal suspend fun isStreamActive(scope: CoroutineScope, msg: HistoryMessage): Boolean {
    return scope.isActive
}
