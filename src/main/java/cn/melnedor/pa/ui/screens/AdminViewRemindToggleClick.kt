/*
 * Builds a click handler that flips one project in the remind selection.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.Project

/**
 * Writes a new set each time. With cur true and {"a"}, "a" gives {}, and set semantics stop
 * duplicates.
 */
internal fun AdminViewRemindToggleClick(
    cur: Boolean,
    p: Project,
    remindSelected: MutableState<Set<String>>,
): () -> Unit =
    {
        remindSelected.value =
            if (cur) remindSelected.value - p.id else remindSelected.value + p.id
    }
