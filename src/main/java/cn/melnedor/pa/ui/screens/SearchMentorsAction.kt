/*
 * Runs a mentor search when invoked by launching a coroutine in the given scope. It sends the
 * trimmed query text to the API and puts the results into shared Compose state, or a readable
 * error message if the call fails.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorCard
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SearchMentorsAction(
    private val scope: CoroutineScope,
    private val mentorSearchQ: MutableState<String>,
    private val discoveredMentors: MutableState<List<MentorCard>>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Trimming keeps leading and trailing spaces out of the request. The list is replaced
            // only on success, so after a failure the previous results stay visible.
            runCatching { discoveredMentors.value = ApiClient.mentorDiscover(mentorSearchQ.value.trim()) }
                .onFailure { errorMsg.value = it.friendlyMessage() }
        }
    }
}
