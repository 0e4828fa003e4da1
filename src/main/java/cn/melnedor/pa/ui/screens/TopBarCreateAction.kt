/*
 * Draws an add icon button for a top bar row; pressing it raises the shared creating flag through
 * a remembered CreateClick instance.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.ui.components.NeoIconButton

internal class TopBarCreateAction(
    private val creating: MutableState<Boolean>,
) {
    /**
     * This must run inside composition, because remember ties the handler to this call site.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The click handler is created once and kept across recompositions
        val onClick = remember { CreateClick(creating) }
        // The button label is looked up through L with the uclass.create key.
        NeoIconButton(Icons.Filled.Add, L("uclass.create"), onClick = onClick)
    }
}
