package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.Project

// The new checked value is ignored; the toggle is driven by the current selection state.
internal fun AdminViewRemindToggleChange(
    cur: Boolean,
    p: Project,
    remindSelected: MutableState<Set<String>>,
): (Boolean) -> Unit =
    {
        remindSelected.value =
            if (cur) remindSelected.value - p.id else remindSelected.value + p.id
    }
