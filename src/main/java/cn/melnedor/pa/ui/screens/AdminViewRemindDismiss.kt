/*
 * Builds the close handler for the remind dialog.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Sets the dialog's visibility state to false.
 */
internal fun AdminViewRemindDismiss(showRemind: MutableState<Boolean>): () -> Unit = { showRemind.value = false }
