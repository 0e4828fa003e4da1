/*
 * Click action bound to one Mentionable: invoking it calls pickMention with the shared
 * selected-mentions list, the draft text state and that mention.
 */
package cn.melnedor.pa.ui.screens

internal class PickMentionAction(
    private val mention: cn.melnedor.pa.network.Mentionable,
    private val selectedMentions: androidx.compose.runtime.snapshots.SnapshotStateList<String>,
    private val draft: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
                    pickMention(selectedMentions, draft, mention)
    }
}
