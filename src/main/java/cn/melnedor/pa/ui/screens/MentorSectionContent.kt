/*
 * Renders the mentor part of a team page inside a Column: a heading, one row per mentor on the
 * current team, and the actions the viewer's flags allow. All data and UI flags come in as Compose
 * state objects owned by the caller, so edits made here appear wherever else those states are
 * read. Every network action runs on the supplied coroutine scope through the action classes
 * (ApiClient); success re-reads the shared team and message states. The discover button only fills
 * discoveredMentors and raises showMentorDiscover, leaving any dialog to whoever reads those states.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import cn.melnedor.pa.network.MentorCard
import cn.melnedor.pa.network.MentorMessage
import cn.melnedor.pa.network.TeamResponse
import cn.melnedor.pa.ui.components.BadgeChip
import cn.melnedor.pa.ui.components.BadgeKind
import cn.melnedor.pa.ui.theme.neoBlue
import kotlinx.coroutines.CoroutineScope

/**
 * Takes no state of its own: canWrite, canTeam and isMentor are fixed for one instance, while the
 * MutableState fields are read during composition and written from click handlers, so the caller's
 * screen recomposes on change.
 */
internal class MentorSectionContent(
    private val canWrite: Boolean,
    private val canTeam: Boolean,
    private val team: MutableState<TeamResponse?>,
    private val isMentor: Boolean,
    private val scope: CoroutineScope,
    private val pid: String,
    private val isBoardAdmin: State<Boolean>,
    private val mentorMsgs: MutableState<List<MentorMessage>>,
    private val showMentorAsk: MutableState<Boolean>,
    private val mentorEmail: MutableState<String>,
    private val teamBusy: MutableState<Boolean>,
    private val showMentorDiscover: MutableState<Boolean>,
    private val mentorSearchQ: MutableState<String>,
    private val discoveredMentors: MutableState<List<MentorCard>>,
    private val errorMsg: MutableState<String?>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a Column and its children stack
     * vertically there.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(
                                L("pd.mentorTitle"),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // Null team or null mentors both give an empty list, so nothing is
                            // drawn and the empty-state text below shows instead.
                            team.value?.mentors.orEmpty().forEach { m ->
                                Row(
                                    Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Box(
                                        Modifier
                                            .size(32.dp)
                                            .clip(RoundedCornerShape(50))
                                            .background(neoBlue.copy(alpha = 0.12f)),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(
                                            m.email.take(1).uppercase(),
                                            color = neoBlue,
                                            style = MaterialTheme.typography.bodyMedium,
                                        )
                                    }
                                    Spacer(Modifier.width(10.dp))
                                    Text(
                                        m.email,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        style = MaterialTheme.typography.bodyLarge,
                                        modifier = Modifier.weight(1f),
                                    )
                                    // Only the exact string "accepted" counts as accepted; any
                                    // other status, including an unexpected one, shows the yellow
                                    // awaiting chip.
                                    BadgeChip(
                                        if (m.status == "accepted") L("pd.accepted") else L("pd.awaiting"),
                                        if (m.status == "accepted") BadgeKind.Green else BadgeKind.Yellow,
                                    )
                                    // canTeam is checked first, so a viewer who is both a team
                                    // manager and this mentor sees only Remove, never Accept.
                                    if (canTeam) {
                                        TextButton(
                                            // Remove names the mentor by email, so the request targets
                                            // this row's mentor rather than the viewer; the team is then
                                            // re-fetched, so the list reflects whatever the server holds.
                                            onClick = RemoveMentorLambda(m, scope, pid, isMentor, team, isBoardAdmin, mentorMsgs),
                                        ) { Text(L("pd.remove")) }
                                    } else if (isMentor && m.status != "accepted") {
                                        // Shown only to a mentor viewer on rows not yet accepted;
                                        // once a refresh marks the row accepted, the button
                                        // disappears.
                                        TextButton(
                                            onClick = AcceptMentorLambda(scope, pid, isMentor, team, isBoardAdmin, mentorMsgs),
                                        ) { Text(L("pd.acceptMentor")) }
                                    }
                                }
                            }
                            // isNullOrEmpty covers a missing team, a missing list and an empty
                            // list alike.
                            if (team.value?.mentors.isNullOrEmpty())
                                Text(
                                    L("pd.noMentor"),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            // The trailing == true turns a null from a missing team into false, so
                            // the Ask button needs write access and at least one accepted mentor;
                            // pending invites alone do not enable it.
                            if (canWrite && team.value?.mentors?.any { it.status == "accepted" } == true)
                                TextButton(
                                    onClick = MentorAskOpener(showMentorAsk),
                                ) { Text(L("pd.askMentor")) }
                            // The add field, add button and discover button all require canTeam,
                            // matching the per-row Remove rule.
                            if (canTeam) {
                                Row(
                                    Modifier.padding(top = 6.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The field writes straight into mentorEmail, so its text
                                    // survives recomposition and is the same value the add request
                                    // reads.
                                    OutlinedTextField(
                                        mentorEmail.value,
                                        MentorEmailSetter(mentorEmail),
                                        label = { Text(L("pd.mentorEmail")) },
                                        singleLine = true,
                                        modifier = Modifier.weight(1f),
                                    )
                                    Button(
                                        // teamBusy disables the button while a request is in flight;
                                        // a failed add leaves the typed address for a retry.
                                        onClick = MentorInviteAction(scope, mentorEmail, teamBusy, pid, isMentor, team, isBoardAdmin, mentorMsgs, errorMsg),
                                        enabled = !teamBusy.value && mentorEmail.value.isNotBlank(),
                                    ) { Text(L("pd.add")) }
                                }
                                // Opens the discovery dialog and loads the mentors for the
                                // current query; the dialog shows them.
                                TextButton(
                                    onClick = MentorDiscoverAction(scope, showMentorDiscover, mentorSearchQ, discoveredMentors, errorMsg),
                                ) { Text(L("pd.discoverMentors")) }
                            }
    }
}
