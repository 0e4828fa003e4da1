/*
 * The mentor card: expertise tags (typed as one comma-separated text, at most 8 kept), a bio and
 * whether the card is public in the mentor discovery of the project screen. Loads the saved card,
 * saves through MentorCardSave and shows saved or the error.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.ui.theme.NeoSuccess
import kotlinx.coroutines.launch

/** 标签文本按中英文逗号拆分，去空白，最多 8 个（mc.tagsHint）。 */
internal fun mentorTags(text: String): List<String> =
    text.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }.take(8)

/** 导师名片：标签、简介、是否公开到导师发现页。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MentorCardScreen(session: SessionViewModel, nav: NavHostController) {
    // The tags are kept as one raw text while editing and are only split into a list by mentorTags
    // when Save is tapped, so a value such as "Go, AI，,UX" stays as typed and becomes ["Go", "AI",
    // "UX"] at save time.
    val tagsText = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val isPublic = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Runs once when the screen enters composition. A failed load is dropped by getOrNull, which
    // leaves the fields empty and the switch off with no error shown. If the user types before the
    // response arrives, the loaded values overwrite that input.
    LaunchedEffect(Unit) {
        runCatching { ApiClient.mentorProfile() }.getOrNull()?.let {
            // Joining with ", " gives a text that mentorTags splits back into the same list, for
            // example ["Go", "AI"] becomes "Go, AI" and then ["Go", "AI"] again.
            tagsText.value = it.tags.joinToString(", "); bio.value = it.bio; isPublic.value = it.isPublic
        }
    }
    Scaffold(topBar = { TopAppBar(title = { Text(L("mc.title")) }, navigationIcon = { NavBackIconSlot(nav)() }) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(L("mc.cardSub"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(tagsText.value, MentorTagsTextSetter(tagsText), Modifier.fillMaxWidth(),
                label = { Text(L("mc.tags")) }, placeholder = { Text(L("mc.tagsPlaceholder")) },
                supportingText = { Text(L("mc.tagsHint")) })
            OutlinedTextField(bio.value, MentorBioSetter(bio), Modifier.fillMaxWidth(), label = { Text(L("mc.bio")) }, minLines = 3)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(L("mc.public"), Modifier.weight(1f))
                Switch(isPublic.value, MentorPublicSetter(isPublic))
            }
            // The button is disabled while saving is true. The click sets saving before launching
            // and clears saved and err, so the result of an earlier attempt never shows next to a
            // new one.
            Button(enabled = !saving.value, onClick = {
                saving.value = true; saved.value = false; err.value = null
                scope.launch { MentorCardSave(mentorTags(tagsText.value), bio, isPublic, saved, err, saving) }
            }) { Text(L("mc.save")) }
            // The saved notice and the error line are independent, and both are cleared at each
            // tap of Save.
            if (saved.value) Text(L("mc.saved"), color = NeoSuccess)
            err.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
