/*
 * Keeps one login session and its account-level data as StateFlows that screens observe, with the
 * session moving between Loading, SignedOut, NoAccess and Authenticated. Startup enters through
 * bootstrap() and QR login through completeLogin(). Both reach refresh(), which validates the
 * token with me() under withTransientRetry, fetches the PA profile and project list concurrently,
 * warms per-project caches, and only then publishes the final state. Most loaders return early
 * unless the state is Authenticated, so they only do work after refresh() has finished. logout()
 * and deleteAccount() share one reset tail that clears the token in both SessionManager and
 * ApiClient.
 */
package cn.melnedor.pa.auth

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ApiException
import cn.melnedor.pa.network.AppNotification
import cn.melnedor.pa.network.EvalType
import cn.melnedor.pa.network.PAQuota
import cn.melnedor.pa.network.Project
import cn.melnedor.pa.network.ServiceRequest
import cn.melnedor.pa.network.User
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.network.serverErrorMessage
import cn.melnedor.pa.push.PushTokenReporter
import cn.melnedor.pa.ui.screens.EmailLoginAction
import cn.melnedor.pa.ui.screens.IdentitySubmitAction
import cn.melnedor.pa.ui.screens.PhoneLoginAction
import cn.melnedor.pa.util.CrashReporter
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Holds the login session and the account-level state shared across screens. */
class SessionViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Holds the persisted token, while ApiClient holds the copy used for requests. Every path here
     * that sets or clears one also sets or clears the other, so the two never disagree.
     */
    private val sessionManager = SessionManager(app)

    /**
     * Starts at Loading so screens wait until bootstrap() resolves. completeLogin() checks for
     * exactly this value to avoid getting stuck on the loading page.
     */
    private val _state = MutableStateFlow<SessionState>(SessionState.Loading)
    val state: StateFlow<SessionState> = _state.asStateFlow()

    /**
     * Cleared when bootstrap(), completeLogin() and retryLogin() start. Set whenever one of those
     * flows ends on SignedOut because of a failure, so the sign-in screen can explain why it is
     * shown.
     */
    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    /**
     * Published by refresh() and refreshAccess(). It is read back by loadPending() and
     * loadQuotaPending() through isAdmin, and cleared to null on logout or account deletion.
     */
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    // Board admin, taken from paMe().
    private val _isBoardAdmin = MutableStateFlow(false)
    /**
     * Also widens refresh()'s cache warming to mentor messages for every project, not only the
     * projects where the team role is mentor.
     */
    val isBoardAdmin: StateFlow<Boolean> = _isBoardAdmin.asStateFlow()

    // Whether this account is a PA admin (paMe() user.roleAdmin).
    private val _isPaAdmin = MutableStateFlow(false)
    val isPaAdmin: StateFlow<Boolean> = _isPaAdmin.asStateFlow()

    // Whether this account is staff. Together with board admin, gates loadServices().
    private val _isStaff = MutableStateFlow(false)
    val isStaff: StateFlow<Boolean> = _isStaff.asStateFlow()

    // Account-level quota ---------------------------------------------------------
    // Has used up all quota (paMe().quotaExhausted).
    private val _quotaExhausted = MutableStateFlow(false)
    val quotaExhausted: StateFlow<Boolean> = _quotaExhausted.asStateFlow()

    // Whether the PA usage guide has been completed (paMe().guideDone).
    // Defaults to true until paMe() says otherwise, and stays true if that call fails.
    private val _guideDone = MutableStateFlow(true)
    val guideDone: StateFlow<Boolean> = _guideDone.asStateFlow()

    // Account-level quota view from the paMe() response.
    private val _quota = MutableStateFlow<PAQuota?>(null)
    val quota: StateFlow<PAQuota?> = _quota.asStateFlow()

    /** Admin panel "Applications" entry badge count. */
    private val _pendingCount = MutableStateFlow(0)
    val pendingCount: StateFlow<Int> = _pendingCount.asStateFlow()
    /** Admin panel "quota applications" entry badge count (pending). */
    private val _quotaPendingCount = MutableStateFlow(0)
    val quotaPendingCount: StateFlow<Int> = _quotaPendingCount.asStateFlow()

    // Multiple projects -----------------------------------------------------------------
    private val _myProjects = MutableStateFlow<List<Project>>(emptyList())
    /**
     * Replaced wholesale by refresh() and reloadProjects(); it is never edited item by item.
     */
    val myProjects: StateFlow<List<Project>> = _myProjects.asStateFlow()
    // Whether this account can create a new project (defaults to true).
    private val _canCreateProject = MutableStateFlow(true)
    val canCreateProject: StateFlow<Boolean> = _canCreateProject.asStateFlow()
    // The evaluation-type list from myProjectsInfo(), filled by reloadProjects().
    private val _listEvalTypes = MutableStateFlow<List<EvalType>>(emptyList())
    val listEvalTypes: StateFlow<List<EvalType>> = _listEvalTypes.asStateFlow()
    /** Set once the app has auto-entered the single project after login, so it doesn't jump there again. */
    var didAutoEnterProject: Boolean = false
    // "Apply for platform advisor": submitting state + result message.
    private val _isApplying = MutableStateFlow(false)
    val isApplying: StateFlow<Boolean> = _isApplying.asStateFlow()
    private val _applyMsg = MutableStateFlow<String?>(null)
    val applyMsg: StateFlow<String?> = _applyMsg.asStateFlow()

    /**
     * Written by loadNotifications(), loadUnread() and both mark-read methods, and reset to 0 by
     * logout() and deleteAccount().
     */
    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread.asStateFlow()

    /** Admin: list of project applications. */
    private val _adminProjects = MutableStateFlow<List<Project>>(emptyList())
    val adminProjects: StateFlow<List<Project>> = _adminProjects.asStateFlow()
    /** Advisor: mentoring/interview request list. */
    private val _services = MutableStateFlow<List<ServiceRequest>>(emptyList())
    val services: StateFlow<List<ServiceRequest>> = _services.asStateFlow()
    /** In-app notification list (bell). */
    private val _notifications = MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> = _notifications.asStateFlow()
    // Self-service account deletion: deleting state + failure reason.
    private val _deleteError = MutableStateFlow<String?>(null)
    val deleteError: StateFlow<String?> = _deleteError.asStateFlow()
    private val _deletingAccount = MutableStateFlow(false)
    val deletingAccount: StateFlow<Boolean> = _deletingAccount.asStateFlow()

    /** After clicking "Got it" on the usage guide: mark locally (hide immediately) + sync to backend. A failed sync doesn't roll back — the next paMe() still reports guide_done=false and the guide shows again. */
    fun markGuideDone() {
        // Set before the network call so the guide disappears at once. The launched sync wraps its
        // call in runCatching, so a failure never reaches the coroutine scope.
        _guideDone.value = true
        viewModelScope.launch { runCatching { ApiClient.guideDone() } }
    }

    /** Runs [block] up to [times] times, waiting 800 ms between failed attempts.
     *  Unauthorized and HTTP errors (meaning the backend has responded) are not retried, passed straight up. */
    private suspend fun <T> withTransientRetry(times: Int = 3, block: suspend () -> T): T {
        // Keeps only the most recent transient failure, which is what gets thrown after the last
        // attempt.
        var lastError: Throwable? = null
        // Example with times = 3: attempts 0 and 1 each wait 800 ms after failing, and attempt 2
        // does not wait, so the worst case adds 1.6 s of delay before the error surfaces.
        repeat(times) { attempt ->
            try {
                // repeat is inline, so this return leaves withTransientRetry itself on the first
                // success, not just the current iteration.
                return block()
            } catch (e: ApiException.Unauthorized) {
                throw e                       // 401: retrying is useless, hand it to the caller directly
            } catch (e: HttpException) {
                // The server answered: rethrow with its readable error text (or the HTTP status text); 401 still goes to the caller as Unauthorized.
                val serverMessage = serverErrorMessage(e)
                // Converting a 401 to ApiException.Unauthorized lets refresh() recognise it and
                // clear the token. Every other status becomes ApiException.Server and is not
                // retried.
                if (e.code() == 401) throw ApiException.Unauthorized
                // The message falls back from the server's own text, to the message for the HTTP
                // status, to an empty string.
                throw ApiException.Server(serverMessage ?: ApiException.Http(e.code()).message ?: "")
            } catch (e: Throwable) {      // ApiException.* / IllegalStateException / network exceptions, etc.
                lastError = e
                // No delay follows the final attempt, so the loop ends right after the last
                // failure.
                if (attempt < times - 1) delay(800)
            }
        }
        // When times is 0, no attempt runs, lastError stays null, and the IllegalStateException is
        // what the caller receives.
        throw lastError ?: IllegalStateException("withTransientRetry exhausted")
    }

    /** Call at startup: read the local token; if there is one, validate it with me(). */
    fun bootstrap() {
        CrashReporter.trace(getApplication(), "Session", "bootstrap start")
        // Clears any earlier failure so it doesn't stay visible while the new check runs.
        _loginError.value = null
        viewModelScope.launch {
            val token = sessionManager.getToken()
            if (token == null) {
                // No saved token means a first launch or a cleared session: go straight to sign-in
                // without an error message.
                _state.value = SessionState.SignedOut
                return@launch
            }
            // ApiClient must hold the token before refresh(), because me() authenticates with it.
            ApiClient.token = token
            try {
                // refresh() already turns failures of me() into SignedOut with a message and
                // returns normally. This catch only sees exceptions that escape refresh() in some
                // other way.
                refresh()
            } catch (e: Exception) {
                Log.e("melneDorPA", "bootstrap refresh failed", e)
                CrashReporter.trace(getApplication(), "Session", "bootstrap refresh FAIL: ${e.javaClass.name}: ${e.message}")
                // Only a 401 discards the token. Other failures keep it so that retryLogin() can
                // reuse it.
                if (e is ApiException.Unauthorized) {
                    sessionManager.clearToken()
                    ApiClient.token = null
                }
                // Back to the login page, but leave a visible error so it's not a silent bounce back to the beginning.
                _loginError.value = friendlyMessage(e) + "\n请检查网络后点下方重试"
                _state.value = SessionState.SignedOut
            }
        }
    }

    /** Pull "my profile + board admin status + project list" from the server. */
    private suspend fun refresh() {
        // me() is the only call whose failure ends a refresh; every later call falls back to
        // defaults instead.
        val user = try {
            CrashReporter.trace(getApplication(), "Session", "refresh: calling me()")
            withTransientRetry { ApiClient.me() }
        } catch (e: ApiException.Unauthorized) {
            CrashReporter.trace(getApplication(), "Session", "refresh 401 Unauthorized, clear token")
            Log.e("melneDorPA", "refresh 401", e)
            // Clears both copies of the token so that a later retryLogin() finds nothing and asks
            // for a new login.
            sessionManager.clearToken()
            ApiClient.token = null
            // 401 = token invalid: clear it and tell the user why they are back on the login page.
            _loginError.value = "登录已失效，请重新登录"
            _state.value = SessionState.SignedOut
            return
        } catch (e: Exception) {
            // Non-401 failure after retries: keep the token, go back to SignedOut with a visible error.
            CrashReporter.trace(getApplication(), "Session", "refresh FAIL after retry: ${e.javaClass.simpleName}: ${e.message ?: e.localizedMessage}")
            Log.e("melneDorPA", "refresh transient FAIL", e)
            _loginError.value = friendlyMessage(e) + "\n请检查网络后点下方重试"
            // The token is kept here, so the Retry button can validate it again without a new QR
            // login.
            _state.value = SessionState.SignedOut
            return
        }
        // Must be published before the admin badge loads below, because loadPending() and
        // loadQuotaPending() check _user.value rather than this local user.
        _user.value = user
        // Authenticated vs NoAccess depends on whether the project advisor tool is unlocked.
        val unlocked = user.hasProjectAdvisor
        // Admin panel badges: pending applications and pending quota applications.
        if (user.isAdmin()) { loadPending(); loadQuotaPending() }
        // Fetch the PA profile and the project list concurrently; a failed call falls back to defaults.
        val paDeferred = viewModelScope.async { runCatching { ApiClient.paMe() } }
        // Both async blocks start before either await, so paMe() and myProjectsInfo() run at the
        // same time. runCatching inside each block means await never throws for a failed call.
        val listDeferred = viewModelScope.async { runCatching { ApiClient.myProjectsInfo() } }
        val pa = paDeferred.await().getOrNull()
        // If paMe() failed, pa is null, every role flag and quotaExhausted become false, quota
        // becomes null, and guideDone falls back to true.
        _isBoardAdmin.value = pa?.isBoardAdmin == true
        _isPaAdmin.value = pa?.user?.roleAdmin ?: false
        _isStaff.value = pa?.isStaff == true
        _quotaExhausted.value = pa?.quotaExhausted == true
        _quota.value = pa?.quota
        _guideDone.value = pa?.guideDone ?: true
        // If the list call failed, projects become empty and canCreateProject falls back to true.
        val projectsInfo = listDeferred.await().getOrNull()
        val projects = projectsInfo?.projects ?: emptyList()
        _myProjects.value = projects
        _canCreateProject.value = projectsInfo?.canCreate ?: true
        // Warm each project's context and team caches one by one; for mentors (and board admins) also warm the Q&A messages. Failures are ignored.
        for (p in projects) {
            // The loop runs one call at a time, and the results are thrown away. Example: three
            // projects where the user is a mentor mean nine sequential calls before the state
            // leaves Loading.
            runCatching { ApiClient.projectContext(p.id) }
            val team = runCatching { ApiClient.team(p.id) }.getOrNull()
            // _isBoardAdmin was set above from paMe(), so a board admin warms the mentor messages
            // of every project.
            if ((team?.roles?.contains("mentor") == true) || _isBoardAdmin.value) {
                runCatching { ApiClient.mentorMessages(p.id) }   // cache only
            }
        }
        // The state is set last, so screens switch only after every fetch above has finished.
        // NoAccess is chosen solely from me()'s hasProjectAdvisor.
        _state.value = if (unlocked) SessionState.Authenticated else SessionState.NoAccess
    }

    /** Email + password sign-in (EmailLoginAction): the token it returns completes the login. */
    suspend fun login(email: String, password: String) =
        EmailLoginAction(mutableStateOf(email), mutableStateOf(password), this).execute()

    /** Phone + SMS code sign-in or registration (PhoneLoginAction). */
    suspend fun loginWithPhone(phone: String, code: String) =
        PhoneLoginAction(mutableStateOf(phone), mutableStateOf(code), this).execute()

    /** Email registration with a real-name ID number or a manual-review reason (IdentitySubmitAction). */
    suspend fun register(email: String, code: String, password: String, name: String, idNumber: String?, reason: String?) =
        IdentitySubmitAction(name, idNumber != null || reason != null, idNumber.orEmpty(), reason.orEmpty(), mutableStateOf(email),
            mutableStateOf(code), mutableStateOf(password), mutableStateOf(reason != null), this).execute()

    /** After QR-code login succeeds, persist the token and refresh the profile. */
    fun completeLogin(token: String) {
        CrashReporter.trace(getApplication(), "Session", "completeLogin start")
        _loginError.value = null
        viewModelScope.launch {
            runCatching {
                // The token is persisted before being given to ApiClient, so a crash after this
                // point still leaves a token for bootstrap() to find.
                sessionManager.setToken(token)
                CrashReporter.trace(getApplication(), "Session", "token saved")
                ApiClient.token = token
                // Register this device for push notifications.
                PushTokenReporter.register()
                // refresh() handles failures of me() itself, so onFailure mostly catches errors
                // from saving the token or from push registration.
                refresh()
                CrashReporter.trace(getApplication(), "Session", "refresh done, state=${_state.value}")
            }.onFailure { e ->
                Log.e("melneDorPA", "completeLogin failed", e)
                CrashReporter.trace(getApplication(), "Session", "completeLogin FAILED: ${e.javaClass.name}: ${e.message}")
                _loginError.value = friendlyMessage(e) + "\n请检查网络后重试"
                // If refresh didn't move the state, go back to the login page instead of staying on a loading page forever.
                if (_state.value == SessionState.Loading) _state.value = SessionState.SignedOut
            }
        }
    }

    /** Error screen "Retry": use the locally saved token to re-request me, avoiding a new login. */
    fun retryLogin() = viewModelScope.launch {
        // The token is read in the view model's coroutine, so the tap does not block the main
        // thread; the state changes below follow once it has been read.
        val token = sessionManager.getToken()
        // An empty token is treated the same as a missing one.
        if (!token.isNullOrEmpty()) {
            _loginError.value = null
            ApiClient.token = token
            // Set before launching so the screen shows the loading state while refresh() runs.
            // refresh() always ends on SignedOut, NoAccess or Authenticated.
            _state.value = SessionState.Loading
            viewModelScope.launch { refresh() }
        } else {
            // No local token: no way to retry automatically, back to the sign-in screen with a hint to log in again.
            _loginError.value = "登录会话已丢失，请重新点击登录"
            // Moves to sign-in immediately, with the hint set just above.
            _state.value = SessionState.SignedOut
        }
    }

    /** Log out: clear everything, back to the login page. */
    fun logout() {
        viewModelScope.launch { signOutLocally() }
    }

    /** Unbinds this device, clears the token and every account-level field, then shows the login page. */
    private suspend fun signOutLocally() {
        // First notify the backend to unbind this device, then clear the local token (the former needs the token to authenticate).
        PushTokenReporter.unregister()
        // Runs only after unregister() returns, because unregistering still needs the token to
        // authenticate.
        sessionManager.clearToken()
        ApiClient.token = null
        // Every account-level field goes back to its initial value, so nothing of this account
        // is seen by the next one.
        _user.value = null
        _pendingCount.value = 0
        _quotaPendingCount.value = 0
        _myProjects.value = emptyList()
        _isBoardAdmin.value = false
        _isStaff.value = false
        _unread.value = 0
        // Reset the quota lock so it doesn't carry over into the next session.
        _quotaExhausted.value = false
        _isPaAdmin.value = false
        _quota.value = null
        _guideDone.value = true
        _notifications.value = emptyList()
        _services.value = emptyList()
        _adminProjects.value = emptyList()
        _listEvalTypes.value = emptyList()
        _applyMsg.value = null
        didAutoEnterProject = false
        // Set last, so screens reacting to SignedOut already see the cleared fields.
        _state.value = SessionState.SignedOut
}

    /**
     * Lets the screen dismiss a shown deletion error without starting a new attempt.
     */
    fun clearDeleteError() { _deleteError.value = null }

    /** Self-service account deletion (password optional) → after success, clear token/state and return to the login page — same tail as logout(). On failure keep the user logged in and surface the error. */
    fun deleteAccount(password: String? = null) {
        viewModelScope.launch {
            // Marks deletion as in progress and clears the previous error before the request, so
            // the screen never shows an old failure during a new attempt.
            _deletingAccount.value = true
            _deleteError.value = null
            try {
                // If this throws, none of the reset below runs, so the session and token stay
                // intact.
                ApiClient.deleteAccount(password)
                // Same tail as logout(), reached only after the server has accepted the deletion.
                signOutLocally()
            } catch (e: Exception) {
                // Only the message is shown. The session fields stay as they were before the
                // attempt.
                _deleteError.value = friendlyMessage(e)
                Log.w("SessionVM", "account delete failed", e)
            } finally {
                // Runs on both success and failure, so the progress indicator always stops.
                _deletingAccount.value = false
            }
        }
    }

    /**
     * "Apply for platform advisor" (role=advisor).
     * Failures display friendlyMessage in applyMsg; success gives a hint.
     */
    fun applyAccess() {
        viewModelScope.launch {
            _isApplying.value = true
            // Cleared first so the old message doesn't linger while a new request is in flight.
            _applyMsg.value = null
            try {
                ApiClient.applyAccess("advisor")
                // On success, applyMsg gets the localized confirmation text instead of an error.
                _applyMsg.value = L("apply.submitted")
            } catch (e: Exception) {
                _applyMsg.value = friendlyMessage(e)
            } finally {
                _isApplying.value = false
            }
        }
    }

    /** Refresh the access state at any time.
     *  Only re-pulls me: project_advisor approved → switch to Authenticated. */
    fun refreshAccess() {
        viewModelScope.launch {
            try {
                // A single call with no retry. Roles, quota and projects are not re-fetched here.
                val u = ApiClient.me()
                _user.value = u
                // Can move NoAccess to Authenticated, or back again if the role was removed.
                _state.value = if (u.hasProjectAdvisor) SessionState.Authenticated else SessionState.NoAccess
            } catch (e: Exception) {
                // Keep the current state on failure.
            }
        }
    }

    /** Re-pull the account-level quota state and update the lock state.
     *  No-op when not Authenticated. Errors don't change state. */
    fun syncQuotaExhausted() {
        // Checked before launching, so calls made during Loading, NoAccess or SignedOut do nothing
        // at all.
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            runCatching { ApiClient.paMe() }.onSuccess {
                // guideDone and the role flags are not updated here, only the quota fields.
                _quotaExhausted.value = it.quotaExhausted
                _quota.value = it.quota
            }
        }
    }

    /** Write "used up all quota" to the lock state immediately, then confirm it with syncQuotaExhausted(). */
    fun markQuotaExhausted() {
        // If the state is not Authenticated, the sync below returns at once and this true value
        // stays until the next refresh() or clearQuotaExhausted().
        _quotaExhausted.value = true
        syncQuotaExhausted()
    }

    /** Lift the quota lock locally right away, without waiting for the next paMe() refresh. */
    fun clearQuotaExhausted() { _quotaExhausted.value = false }

    /** After creating/deleting a project, pull the full project list again. */
    fun reloadProjects() {
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            // Invalidated before fetching, so myProjectsInfo() cannot return the list cached
            // before the create or delete.
            ApiClient.invalidateProjectListCache()   // List-modifying action: drop list cache to force-pull fresh data
            runCatching { ApiClient.myProjectsInfo() }.onSuccess {
                _myProjects.value = it.projects
                _canCreateProject.value = it.canCreate ?: true
                // On failure all three flows keep their previous values.
                _listEvalTypes.value = it.evalTypes
            }
        }
    }

    /** Load the notification list: fill in notifications + unread for the bell page. */
    fun loadNotifications() {
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            // notifications() returns a pair: the list, and the unread count the server reports.
            runCatching { ApiClient.notifications() }.onSuccess { (list, unread) ->
                _notifications.value = list
                _unread.value = unread
            }
        }
    }

    /** Mark a single notification read, then flip that entry's read locally + unread-1 when it was unread (not below 0). No change when failed. */
    fun markNotificationRead(nid: String) {
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            runCatching { ApiClient.markNotificationRead(nid) }.onSuccess {
                // Example: unread 2 becomes 1, and it is clamped at 0 so repeated calls never go
                // negative. An entry already read locally leaves the count as it is.
                if (_notifications.value.any { it.id == nid && it.read != true }) _unread.value = maxOf(0, _unread.value - 1)
                _notifications.value = _notifications.value.map {
                    // Only the matching unread entry is copied; every other entry keeps its
                    // existing instance.
                    if (it.id == nid && it.read != true) it.copy(read = true) else it
                }
            }
        }
    }

    /** Mark all read, then locally set unread = 0 and mark every entry as read. No state change when failed. */
    fun markAllNotificationsRead() {
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            runCatching { ApiClient.markAllNotificationsRead() }.onSuccess {
                // Both the count and the list are changed only after the server confirms.
                _unread.value = 0
                _notifications.value = _notifications.value.map { it.copy(read = true) }
            }
        }
    }

    /** Notification bell badge count (the unread count from notifications()); set to 0 on failure. */
    fun loadUnread() {
        // Unlike the other notification loaders, this has no state check, and any failure shows 0
        // rather than the last count.
        viewModelScope.launch {
            _unread.value = runCatching { ApiClient.notifications().second }.getOrNull() ?: 0
        }
    }

    /** Admin panel: pending application count (badge). Only for admins; on failure set to 0. */
    internal suspend fun loadPending() {
        // Reads _user, so it depends on refresh() having published the user first.
        if (_user.value?.isAdmin() != true) return
        // A failed call shows 0 rather than the last known count.
        _pendingCount.value = runCatching { ApiClient.pending().total }.getOrDefault(0)
    }

    /** Admin panel "quota applications" entry badge: pending application count. Only for admins; cleared to 0 for non-admins / failure. */
    internal suspend fun loadQuotaPending() {
        // Non-admins get an explicit 0, so a badge from an earlier admin session is cleared.
        if (_user.value?.isAdmin() != true) { _quotaPendingCount.value = 0; return }
        _quotaPendingCount.value = runCatching {
            ApiClient.adminQuotaApplications("pending").pendingCount
        }.getOrDefault(0)
    }

    /** Refresh the quota applications entry badge. */
    fun refreshQuotaPending() { viewModelScope.launch { loadQuotaPending() } }

    /** Admin panel: project application list. */
    fun loadAdminProjects() {
        // Only runs once authenticated. On failure the previous list stays.
        if (_state.value != SessionState.Authenticated) return
        viewModelScope.launch {
            runCatching { ApiClient.adminProjects() }
                .onSuccess { _adminProjects.value = it }
        }
    }

    /** Advisor: pull the full "mentoring/interview request" list. Only for staff or board admins. */
    fun loadServices() {
        if (_state.value != SessionState.Authenticated) return
        // The flags come from paMe() in refresh(), so until that call has succeeded this always
        // returns without loading.
        if (!_isStaff.value && !_isBoardAdmin.value) return
        viewModelScope.launch {
            // A failure leaves the previous list in place.
            runCatching { ApiClient.services() }
                .onSuccess { _services.value = it }
        }
    }

    /** Same as loadServices(). */
    fun loadMentoringPending() = loadServices()

}
