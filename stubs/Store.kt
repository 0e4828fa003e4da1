/*
 * Stand-in for the app's backend: its in-memory store. Accounts come from seed.json (this folder);
 * everything else is written by the app's own calls, and what one call writes the next one reads.
 * Handlers run one at a time (StubBackend locks on Store), so plain collections suffice.
 */
package cn.melnedor.pa.stub

import java.io.File
import java.time.LocalDateTime
import java.util.UUID
import kotlin.random.Random
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Chat and evaluation allowance of a new account. */
const val CHAT_LIMIT = 50
const val EVAL_LIMIT = 3
/** Active projects one account may own. */
const val MAX_PROJECTS = 5

/**
 * An account. [role]: admin (site admin), board_admin, staff (staff mentor) or founder; [boards]:
 * board → access status (pending / active / rejected), "advisor" being the app's own tool.
 */
@Serializable
class Account(
    var email: String,
    var password: String? = null,
    var name: String = "",
    val role: String = "founder",
    var phone: String? = null,
    @SerialName("id_verified") var idVerified: Boolean = false,
    val boards: MutableMap<String, String> = mutableMapOf(),
) {
    var emailPlaceholder = false
    var guideDone = false
    var pro = false
    var evalLimit = EVAL_LIMIT
    var chatLimit = CHAT_LIMIT
    var evalUsed = 0
    var chatUsed = 0
    val created = now()
    var lastLogin: String? = null
    var appliedAt: Long? = null

    val isAdmin get() = role == "admin"
    val needsRealname get() = !idVerified && !isAdmin
}

/** A project; members and mentors are kept by email (an invitee may have no account yet). */
class Project(val owner: Account, var name: String, var stage: String = "", var kind: String = "coach") {
    val id = newId("p")
    var status = "active"
    val created = now()
    var updated = created
    val members = mutableListOf<Member>()
    val mentors = mutableListOf<Member>()
    val tags = mutableListOf<String>()
    var proactiveFreq: String? = null
    var serviceStatus: String? = null
    /** Figures taken from uploaded materials: name → value and ts (MetricEntry). */
    val metrics = linkedMapOf<String, Map<String, Any>>()

    fun member(email: String) = members.find { it.email.equals(email, true) }
    fun mentor(email: String) = mentors.find { it.email.equals(email, true) }
    /** owner / member / mentor, as far as [a] has accepted. */
    fun rolesOf(a: Account) = listOfNotNull(
        "owner".takeIf { owner === a },
        "member".takeIf { member(a.email)?.status == "accepted" },
        "mentor".takeIf { mentor(a.email)?.status == "accepted" },
    )
}

/** A project member or mentor; status pending until accepted. */
class Member(val email: String, var status: String = "pending", var readonly: Boolean = false)

/** A manual real-name application, reviewed by a site admin. */
class RealnameRequest(val account: Account, var name: String, var reason: String) {
    val id = newId("rn")
    var status = "pending"
    var note: String? = null
}

object Store {
    val accounts = mutableListOf<Account>()
    /** Bearer token → account. */
    val sessions = mutableMapOf<String, Account>()
    /** Lower-cased email or phone → the last code sent to it. */
    val codes = mutableMapOf<String, String>()
    val projects = mutableListOf<Project>()
    /** Feedback tickets, oldest first (FeedbackRoutes). */
    val feedback = mutableListOf<FeedbackTicketRec>()
    /** Mentor threads by project id; mentor cards and founder profiles by account; evaluation reports (MentoringRoutes). */
    val mentorMessages = mutableMapOf<String, MutableList<MentorMsg>>()
    val mentorProfiles = mutableMapOf<Account, MentorProfile>()
    val founderProfiles = mutableMapOf<Account, FounderProfile>()
    val evaluations = mutableListOf<Evaluation>()
    val realnameRequests = mutableListOf<RealnameRequest>()
    /** Evaluation types offered with the project list (id → label). */
    val evalTypes = linkedMapOf<String, String>()
    /** Deleted projects, newest first; materials by project id; service requests; notifications (HomeRoutes). */
    val projectTrash = mutableListOf<TrashedProject>()
    val materials = mutableMapOf<String, MutableList<Material>>()
    val services = mutableListOf<ServiceRequest>()
    val notifications = mutableListOf<Notification>()
    val quotaRequests = mutableListOf<QuotaRequest>()
    /** Account → its device's push token. */
    val deviceTokens = mutableMapOf<Account, String>()

    fun reset() {
        feedback.clear()
        accounts.clear(); sessions.clear(); codes.clear(); projects.clear(); realnameRequests.clear(); evalTypes.clear()
        projectTrash.clear(); materials.clear(); services.clear(); notifications.clear()
        quotaRequests.clear(); deviceTokens.clear()
        val seed = File(System.getProperty("pa.seed") ?: "stubs/seed.json")
        check(seed.isFile) { "backend stand-in: no seed at ${seed.absolutePath}" }
        accounts += Json { ignoreUnknownKeys = true }.decodeFromString<Seed>(seed.readText()).accounts
        AdminData.reset()
        mentorMessages.clear(); mentorProfiles.clear(); founderProfiles.clear(); evaluations.clear()
    }

    fun byEmail(email: String) = accounts.find { it.email.equals(email.trim(), true) }
    fun byPhone(phone: String) = accounts.find { it.phone == phone.trim() }

    /** A new session for [a]; returns its bearer token. */
    fun signIn(a: Account): String = UUID.randomUUID().toString().also { sessions[it] = a; a.lastLogin = now() }

    /** Sends (keeps) a fresh 6-digit code for [target]. */
    fun newCode(target: String): String = "%06d".format(Random.nextInt(1_000_000)).also { codes[target.trim().lowercase()] = it }

    /** True and used up when [code] is the one sent to [target]. */
    fun takeCode(target: String, code: String?): Boolean {
        val key = target.trim().lowercase()
        return (code != null && codes[key] == code.trim()).also { if (it) codes.remove(key) }
    }

    @Serializable
    private class Seed(val accounts: List<Account>)
}

fun now(): String = LocalDateTime.now().withNano(0).toString()

/** Ids stay unique across resets, so the app's caches keyed by id never mix two stores' records. */
fun newId(prefix: String) = prefix + UUID.randomUUID().toString().take(8)
