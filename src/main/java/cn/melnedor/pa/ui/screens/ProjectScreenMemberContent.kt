/*
 * Renders the member section of a project card: a title, one row per team member with an initial
 * avatar, name and email, status badges and optional actions, then either an empty-list notice or
 * an invite field. Everything it shows is read from the passed-in Compose states, so changes to
 * team, memberEmail or teamBusy recompose the section. The click handlers are built from helper
 * calls that receive those same state holders, so they can update them later.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.NeoBlue

import kotlinx.coroutines.CoroutineScope

/**
 * Stores every dependency as a constructor property; invoked with a ColumnScope, so a column
 * content lambda calls it as `ProjectScreenMemberContent(...)(this)`.
 * canTeam gates every editing control below.
 */
internal class ProjectScreenMemberContent(
    private val canTeam: Boolean,
    private val team: MutableState<TeamResponse?>,
    private val scope: CoroutineScope,
    private val pid: String,
    private val isMentor: Boolean,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val memberEmail: MutableState<String>,
    private val teamBusy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke(sectionCardScope: ColumnScope) {
        Text(
            text = L("pd.memberTitle"),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
        // A null team or a null member list both give zero rows here, because orEmpty turns null
        // into an empty list.
        team.value?.members.orEmpty().forEach { m ->
            val label = m.name?.takeIf { it.isNotBlank() } ?: m.email
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(50))
                        .background(NeoBlue.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the first character of label; an empty label leaves the circle blank.
                    Text(
                        text = label.take(1),
                        color = NeoBlue,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.width(10.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = label,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // The email gets its own line only when the name is usable, because otherwise
                    // label already shows the email and it would appear twice.
                    if (!m.name.isNullOrBlank()) {
                        Text(
                            text = m.email,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // Only the exact status "accepted" gives the green badge; any other value,
                // including null, shows the yellow awaiting badge.
                BadgeChip(
                    if (m.status == "accepted") L("pd.accepted") else L("pd.awaiting"),
                    if (m.status == "accepted") BadgeKind.Green else BadgeKind.Yellow,
                )
                // readonly is compared with true, so null counts as not read-only.
                if (m.readonly == true) BadgeChip(L("pd.readonly"), BadgeKind.Gray)
                if (canTeam) {
                    // A new SetMemberReadonlyClickLambda is built on every recomposition of this
                    // row with the current member. The button text flips between making read-only
                    // and making writable based on the same readonly test.
                    TextButton(onClick = SetMemberReadonlyClickLambda(scope, pid, m, isMentor, team, isBoardAdmin, mentorMsgs)) {
                        ReadonlyLabelLambda(m).run { invoke() }
                    }
                }
                if (canTeam) {
                    TextButton(onClick = RemoveMemberLambda(m, scope, pid, isMentor, team, isBoardAdmin, mentorMsgs)) {
                        Text(L("pd.remove"))
                    }
                }
            }
        }
        // Checked after the loop, so the notice shows when members is null or empty, matching the
        // case where the loop drew nothing.
        val list = team.value?.members
        if (list.isNullOrEmpty()) {
            Text(
                text = L("pd.noMembers"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (canTeam) {
            Row(
                modifier = Modifier.padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Writes each keystroke straight into memberEmail, which also drives the enabled
                // state of the add button.
                OutlinedTextField(
                    value = memberEmail.value,
                    onValueChange = { memberEmail.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(L("pd.memberEmail")) },
                    singleLine = true,
                )
                Button(
                    onClick = InviteMemberLambda(scope, memberEmail, teamBusy, pid, isMentor, team, isBoardAdmin, mentorMsgs, errorMsg),
                    enabled = !teamBusy.value && memberEmail.value.isNotBlank(),
                ) {
                    Text(L("pd.add"))
                }
            }
        }
    }
}
