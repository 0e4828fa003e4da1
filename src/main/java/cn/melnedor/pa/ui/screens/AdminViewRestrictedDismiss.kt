/*
 * Builds a dismiss handler for the restricted-info state.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.EagleRestricted

/**
 * Setting the state to null clears whatever restricted info it held.
 */
internal fun AdminViewRestrictedDismiss(restrictedInfo: MutableState<EagleRestricted?>): () -> Unit = { restrictedInfo.value = null }
