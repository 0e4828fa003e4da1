/*
 * Builds a handler that opens the create dialog.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only ever sets the flag to true.
 */
internal fun HomeScreenShowCreate(showCreate: MutableState<Boolean>): () -> Unit = { showCreate.value = true }
