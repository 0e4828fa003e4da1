/*
 * Closes the create or edit dialog by clearing both of its flags, without saving anything.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.UserClassInfo

internal class ClearEditingAction(
    private val creating: MutableState<Boolean>,
    private val editing: MutableState<UserClassInfo?>,
) : () -> Unit {
    override fun invoke() {
        creating.value = false
        editing.value = null
    }
}
