/*
 * Wraps the reload function as a no-argument callback, binding the coroutine scope along with the
 * loading, error message, class list and evaluation type states that it receives on every call.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo

import kotlinx.coroutines.CoroutineScope

internal class ReloadAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val classes: MutableState<List<UserClassInfo>>,
    private val evalTypes: MutableState<List<EvalTypeOption>>,
) : () -> Unit {
    override fun invoke() {
        reload(scope, loading, errorMsg, classes, evalTypes)
    }
}
