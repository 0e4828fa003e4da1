/*
 * Fetches the mentor inbox and writes the state only on success, so any thrown failure leaves the
 * previous list in place.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorInboxItem

/** 拉取本人的委派工单；失败时保持原值。 */
internal suspend fun loadMentorInbox(mentorInbox: MutableState<List<MentorInboxItem>>) {
    runCatching { ApiClient.mentorInbox() }.onSuccess { mentorInbox.value = it }
}
