/*
 * Click handler that stores its bound user class in the shared editing state when invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.UserClassInfo

internal class EditClick(
    private val c: UserClassInfo,
    private val editing: MutableState<UserClassInfo?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = c
    }
}
