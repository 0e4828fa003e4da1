/*
 * Dismisses the operation error by resetting the shared state to null.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearOpError(private val opError: MutableState<String?>) : Function0<Unit> {
    override fun invoke() { opError.value = null }
}
