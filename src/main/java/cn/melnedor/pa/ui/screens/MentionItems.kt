/*
 * Renders the filtered mention candidates as rows of a lazy list and handles picking one. Each row
 * shows the name, then kind and email in a muted smaller style. A tap adds the email to the shared
 * selection list at most once and rewrites the draft so the trailing @query becomes the chosen
 * name. Both the draft and the selection are caller-owned Compose state, so other handlers see the
 * change at once.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.network.Mentionable

internal class MentionItems(
    private val filteredMentions: List<Mentionable>,
    private val selectedMentions: SnapshotStateList<String>,
    private val draftState: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Rows are keyed by email, so emails must be unique within the list, because a lazy list
        // rejects duplicate keys.
        lazyListScope.items(filteredMentions, key = { it.email }) { m ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Records the chosen mention and completes the typed @query in the draft
                    PickMentionAction(m, selectedMentions, draftState)()
                }.padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(m.name, style = MaterialTheme.typography.bodyLarge)
                Text("  ${m.kind} · ${m.email}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
