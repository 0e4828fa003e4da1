/*
 * Click handler that stores its bound user class in the shared deleting state when invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.UserClassInfo

internal class DeleteClick(
    private val c: UserClassInfo,
    private val deleting: MutableState<UserClassInfo?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = c
    }
}
