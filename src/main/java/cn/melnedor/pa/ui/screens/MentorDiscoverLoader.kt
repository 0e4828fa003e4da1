/*
 * Loads mentor cards for whatever query the shared search state holds when load is called. It
 * writes either the results or a friendly error message into the caller-owned states.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorCard
import cn.melnedor.pa.network.friendlyMessage

internal class MentorDiscoverLoader(
    private val mentorSearchQ: MutableState<String>,
    private val discoveredMentors: MutableState<List<MentorCard>>,
    private val errorMsg: MutableState<String>,
) {
    suspend fun load() {
        // The query is read at call time, so the most recently typed text is used.
        runCatching { ApiClient.mentorDiscover(mentorSearchQ.value) }
                        .onSuccess { discoveredMentors.value = it }
                        .onFailure { errorMsg.value = friendlyMessage(it) }
    }
}
