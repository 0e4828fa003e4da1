/*
 * Text-field callback that stores the typed class id lowercased, so "Abc" becomes "abc".
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class CidInputAction(private val cid: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        cid.value = it.lowercase()
    }
}
