/*
 * No-argument callback that always passes its held state and true to setShowMentorAsk.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

internal class MentorAskOpener(
    private val showMentorAsk: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = setShowMentorAsk(showMentorAsk, true)
}
