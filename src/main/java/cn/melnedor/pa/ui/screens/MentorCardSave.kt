/*
 * Saves mentor tags, bio and visibility through the API, then sets the saved flag or stores a
 * friendly error.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage

internal suspend fun MentorCardSave(
    tags: List<String>,
    bio: MutableState<String>,
    isPublic: MutableState<Boolean>,
    saved: MutableState<Boolean>,
    err: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    runCatching {
        // Bio and visibility are read when the save runs.
        ApiClient.saveMentorProfile(tags, bio.value, isPublic.value)
    }
        .onSuccess { saved.value = true }
        .onFailure { err.value = friendlyMessage(it) }
    // Reset after either outcome.
    saving.value = false
}
