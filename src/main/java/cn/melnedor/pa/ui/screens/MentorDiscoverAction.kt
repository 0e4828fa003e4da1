/*
 * Opens mentor discovery and, in a coroutine on the given scope, fetches mentors for the current
 * search query, storing either the list or an error message.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.MentorCard
import cn.melnedor.pa.network.friendlyMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MentorDiscoverAction(
    private val scope: CoroutineScope,
    private val showMentorDiscover: MutableState<Boolean>,
    private val mentorSearchQ: MutableState<String>,
    private val discoveredMentors: MutableState<List<MentorCard>>,
    private val errorMsg: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The view flag is set before the launch, so it opens while the request is still pending.
        setShowMentorDiscover(showMentorDiscover, true)
        scope.launch {
            // A failed request becomes an error message instead of escaping the coroutine, and the
            // stored mentor list is left unchanged.
            runCatching {
                ApiClient.mentorDiscover(mentorSearchQuery(mentorSearchQ))
            }.onSuccess {
                setDiscoveredMentors(discoveredMentors, it)
            }.onFailure {
                setErrorMsg(errorMsg, it.friendlyMessage())
            }
        }
    }
}
