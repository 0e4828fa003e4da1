/*
 * Builds a second handler that opens the create dialog.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the flag to true, exactly as HomeScreenShowCreate does.
 */
internal fun HomeScreenCreateFirstClick(showCreate: MutableState<Boolean>): () -> Unit = { showCreate.value = true }
