/*
 * Saves a user class from the create or edit dialog state, then closes the dialog and reloads the
 * shared list state; a failed save keeps the dialog open with its edits and shows why. It is a
 * click callback, and all of its inputs are shared MutableState holders.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UserClassSaveAction(
    private val isNew: Boolean,
    private val scope: CoroutineScope,
    private val cid: MutableState<String>,
    private val label: MutableState<String>,
    private val selected: MutableState<Set<String>>,
    private val creating: MutableState<Boolean>,
    private val editing: MutableState<UserClassInfo?>,
    private val loading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val classes: MutableState<List<UserClassInfo>>,
    private val evalTypes: MutableState<List<EvalTypeOption>>,
) : () -> Unit {
    override fun invoke() {
        // The id is fixed at click time, but label and selected are read later when the coroutine
        // runs. A new class uses the trimmed typed id, an edit keeps the existing id, so editing
        // must be non-null when isNew is false.
        val id = if (isNew) cid.value.trim() else editing.value!!.id
        scope.launch {
            runCatching { ApiClient.adminUpsertUserClass(id, label.value.trim(), selected.value.toList()) }
                .onFailure { errorMsg.value = it.friendlyMessage(); return@launch }
            // These are reset only after the save call returns.
            creating.value = false
            editing.value = null
            reload(scope, loading, errorMsg, classes, evalTypes)
        }
    }
}
