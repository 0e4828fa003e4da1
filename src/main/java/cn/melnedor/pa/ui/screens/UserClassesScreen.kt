/*
 * A Compose admin screen lists user classes fetched through ApiClient, edits one in a dialog
 * holding a label, an id (asked only when creating) and a multi-select set of eval types, and
 * deletes one after a confirmation. All state sits in remembered variables of this one composable.
 * reload() refetches both classes and eval types, and it runs on first composition, on retry, and
 * after each successful save or delete. The body shows one of four views (loading, error, empty or
 * list), and the edit and delete dialogs are drawn over it whenever their state is set.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.EvalTypeOption
import cn.melnedor.pa.network.UserClassInfo
import cn.melnedor.pa.ui.components.ErrorState
import cn.melnedor.pa.ui.components.EmptyState
import cn.melnedor.pa.ui.components.NeoAlertDialog
import cn.melnedor.pa.ui.components.NeoBadge
import cn.melnedor.pa.ui.components.NeoCard
import cn.melnedor.pa.ui.theme.neoBlue
import cn.melnedor.pa.ui.theme.neoBlueLight

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun UserClassesScreen(session: SessionViewModel, nav: NavHostController) {
    // Holds the last list fetched by reload(); it is replaced only when the fetch succeeds.
    val classesState = remember { mutableStateOf<List<UserClassInfo>>(emptyList()) }
    val classes by classesState
    // Options for the multi-select in the dialog; typeLabel() also uses them to turn scene ids
    // into labels.
    val evalTypesState = remember { mutableStateOf<List<EvalTypeOption>>(emptyList()) }
    val evalTypes by evalTypesState
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val loading by loadingState
    val error by errorState
    // Setting editing (by tapping a card) or creating (by tapping "+") opens the same dialog; both
    // are cleared together on save, cancel or dismiss.
    val editingState = remember { mutableStateOf<UserClassInfo?>(null) }
    val creatingState = remember { mutableStateOf(false) }
    val editing by editingState
    val creating by creatingState
    // While non-null, the delete confirmation dialog is shown for this class.
    val toDeleteState = remember { mutableStateOf<UserClassInfo?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it fetches once when the screen enters composition and not on every
    // recomposition.
    LaunchedEffect(Unit) { reload(scope, loadingState, errorState, classesState, evalTypesState) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L("uclass.title")) },
                actions = {
                    TopBarCreateAction(creatingState)(this)
                },
            )
        },
    ) { p ->
        when {
            // Branch order sets precedence: loading hides everything else, and an error outranks
            // both the empty state and a non-empty list.
            loading -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                CircularProgressIndicator(color = neoBlueLight)
            }
            error != null -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                // The branch condition guarantees error is non-null at this read; retry calls
                // reload() again.
                ErrorState(error!!, onRetry = ReloadAction(scope, loadingState, errorState, classesState, evalTypesState))
            }
            classes.isEmpty() -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) {
                EmptyState(
                    title = L("uclass.empty"), subtitle = L("uclass.emptySub"),
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(p).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a card sets editing to that class, which opens the dialog prefilled with
                // its values.
                items(classes, key = UserClassIdSelector) { uc ->
                    NeoCard(onClick = EditClick(uc, editingState)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(uc.label, style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            NeoBadge(uc.id)
                            // A separate click target inside the card that only marks the class
                            // for deletion.
                            IconButton(onClick = DeleteClick(uc, toDeleteState)) {
                                Icon(Icons.Filled.Delete, null, tint = MaterialTheme.colorScheme.error)
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        // Scene ids are mapped through typeLabel() and joined with the ideographic
                        // comma. For example, scenes ["a","b"] where only "a" has label "A" print
                        // "A、b".
                        Text(
                            if (uc.scenes.isEmpty()) L("uclass.noTypes") else uc.scenes.joinToString("、", transform = TypeLabelTransform(evalTypesState)),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }

    // 新建 / 编辑：用户分类 + 说明 + 可多选的回答分析类型
    if (creating || editing != null) {
        // Taken from creating, so a "+" tap yields a create dialog, in which the id field is
        // editable.
        val isNew = creating
        // These remember calls take no keys, so their initial values are read only when the dialog
        // enters composition. Because the block leaves composition on close, each opening starts
        // from the current editing value, or from blanks when creating.
        val cidState = remember { mutableStateOf(editing?.id ?: "") }
        val labelState = remember { mutableStateOf(editing?.label ?: "") }
        val selState = remember { mutableStateOf(editing?.scenes?.toSet() ?: emptySet()) }
        val cid by cidState
        val label by labelState
        val sel by selState
        NeoAlertDialog(
            onDismissRequest = ClearEditingAction(creatingState, editingState),
            title = { Text(if (isNew) L("uclass.create") else L("uclass.edit")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = label, onValueChange = LabelInputAction(labelState),
                        label = { Text(L("uclass.name")) },
                        placeholder = { Text(L("uclass.nameHint")) }, singleLine = true,
                        modifier = Modifier.fillMaxWidth())
                    // The id can be typed only for a new class; an existing class keeps its id.
                    if (isNew) {
                        OutlinedTextField(value = cid, onValueChange = CidInputAction(cidState),
                            label = { Text(L("uclass.idHint")) }, singleLine = true,
                            modifier = Modifier.fillMaxWidth())
                    }
                    Text(L("uclass.types"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge)
                    // Each row toggles membership of its id in sel; on is recomputed on every
                    // recomposition, so the check mark and colour follow the set.
                    evalTypes.forEach { t ->
                        val on = t.id in sel
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .clickable(onClick = EvalTypeToggleAction(on, t, selState))
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(t.label, modifier = Modifier.weight(1f),
                                color = if (on) neoBlue else MaterialTheme.colorScheme.onSurface,
                                fontWeight = if (on) FontWeight.SemiBold else null,
                                style = MaterialTheme.typography.bodyLarge)
                            if (on) Icon(Icons.Filled.Check, null, tint = neoBlue)
                        }
                    }
                    Text(L("uclass.typesHint"), color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium)
                    // Why the last save failed; the dialog stays open with the edits.
                    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium) }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = label.isNotBlank() && (!isNew || cid.isNotBlank()),
                    // Trimmed inputs through the admin upsert; the dialog closes and the list reloads.
                    onClick = UserClassSaveAction(isNew, scope, cidState, labelState, selState, creatingState, editingState,
                        loadingState, errorState, classesState, evalTypesState),
                ) { Text(L("common.save")) }
            },
            dismissButton = { TextButton(onClick = ClearEditingAction(creatingState, editingState)) { Text(L("common.cancel")) } },
        )
    }
    // Delete uses the id captured from the tapped card; the dialog closes and the list reloads.
    toDeleteState.value?.let { uc ->
        NeoAlertDialog(
            onDismissRequest = CancelDeleteAction(toDeleteState),
            title = { Text(L("uclass.delete")) },
            text = { Text(L("uclass.deleteConfirm")) },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteAction(scope, uc, toDeleteState, loadingState, errorState, classesState, evalTypesState)) {
                    Text(L("common.delete"))
                }
            },
            dismissButton = { TextButton(onClick = CancelDeleteAction(toDeleteState)) { Text(L("common.cancel")) } },
        )
    }
}

// Sets loading and clears error before launching, so the spinner replaces the current view at
// once and stays until both requests have finished.
internal fun reload(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    classes: MutableState<List<UserClassInfo>>,
    evalTypes: MutableState<List<EvalTypeOption>>,
) {
    // The two requests run one after the other in the same coroutine, classes first and eval
    // types second.
    loading.value = true; error.value = null; scope.launch {
        runCatching { ApiClient.adminUserClasses() }
            .onSuccess { classes.value = it }
            .onFailure { error.value = it.message }
        // A failure here is ignored: evalTypes keeps its old value, and typeLabel() then shows
        // raw ids for unknown scenes.
        runCatching { ApiClient.adminEvalTypes() }.onSuccess { evalTypes.value = it }
        loading.value = false
    }
}

// Display label of an eval type id, falling back to the id itself
internal fun typeLabel(evalTypes: MutableState<List<EvalTypeOption>>, id: String): String =
    evalTypes.value.firstOrNull { it.id == id }?.label ?: id
