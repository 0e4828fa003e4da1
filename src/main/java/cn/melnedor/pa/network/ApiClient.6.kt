/*
 * Wraps three API interfaces behind one singleton, turning their response envelopes into plain
 * lists, pairs or nothing, and adding a per-project cache and error conversion on top. The paApi,
 * projApi and adminApi fields must be assigned before any method runs, because reading an
 * unassigned lateinit field throws. Only evaluate converts HttpException through translateHttp,
 * and only uploadMaterial turns a reported error list into ApiException.Server. Every other call
 * lets its failures propagate unchanged.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

object ApiClient {

    private lateinit var paApi: PaApi
    private lateinit var projApi: ProjApi
    private lateinit var adminApi: AdminApi

    /**
     * Pairs a value with the time it was stored. For example, with ts 1000 and ms 60000, alive is
     * true up to 60999 and false from 61000.
     */
    private class CacheBox<T>(val value: T, val ts: Long) {
        fun alive(ms: Long): Boolean = System.currentTimeMillis() - ts < ms
    }
    /**
     * Keyed by project id. Entries are overwritten on refresh but never removed.
     */
    private val mentionCache = mutableMapOf<String, CacheBox<List<Mentionable>>>()

    // ========== Scenes ==========
    /** A null or empty `scene` is sent without a scene map. */
    suspend fun evaluate(pid: String, scene: String? = null) {
        // An empty scene becomes a null argument, the same as passing no scene.
        try { projApi.evaluate(pid, scene?.takeIf { it.isNotEmpty() }?.let { mapOf("scene" to it) }) }
        catch (e: HttpException) { throw translateHttp(e) } }
    suspend fun scenes(edition: String = currentEditionCode, stage: String = ""): ScenesResponse =
        paApi.scenes(edition, stage)
    suspend fun setStage(pid: String, stage: String) {
        projApi.update(pid, mapOf("stage" to stage))
    }
    /** Per-project proactive cadence override. */
    suspend fun setProactiveFreq(pid: String, freq: String) {
        projApi.update(pid, mapOf("proactive_freq" to freq))
    }

    /** Sets this project's tags. */
    suspend fun setProjectTags(pid: String, tags: List<String>) {
        projApi.setTags(pid, TagsBody(tags))
    }

    // ========== Mentionables (@ panel data) ==========
    suspend fun mentionables(pid: String, force: Boolean = false): List<Mentionable> {
        val hit = mentionCache[pid]
        // A forced call, a missing entry or one older than a minute all fall through to a fresh
        // fetch.
        if (!force && hit != null && hit.alive(60_000)) return hit.value
        val list = projApi.mentionables(pid).mentionables
        // The timestamp is taken after the fetch returns, so the minute counts from when the data
        // arrived.
        mentionCache[pid] = CacheBox(list, System.currentTimeMillis())
        return list
    }

    // ========== Notifications ==========
    suspend fun notifications(): Pair<List<AppNotification>, Int> {
        val r = paApi.notifications()
        // The unread count comes from the server and is not derived from items.
        return r.items to r.unread
    }
    suspend fun markNotificationRead(nid: String) { paApi.markRead(nid) }
    suspend fun markAllNotificationsRead() { paApi.markAllRead() }

    // ========== Device tokens ==========
    suspend fun registerDeviceToken(token: String) {
        // The platform value is always the fixed string "android".
        paApi.registerDevice(DeviceTokenBody(token, "android")) }
    suspend fun unregisterDeviceToken() { paApi.unregisterDevice() }

    // ========== Materials(multipart upload) ==========
    suspend fun uploadMaterial(pid: String, file: File): MaterialUploadResponse {
        val part = MultipartBody.Part.createFormData(
            "files",  // multipart field 名
            file.name,
            file.asRequestBody("application/octet-stream".toMediaType())
        )
        val resp = projApi.uploadMaterial(pid, part)
        // A non-empty errors list makes the whole call throw, so the caller never receives resp.
        // The messages are joined one per line.
        if (resp.errors.isNotEmpty()) {
            // 後端回報了錯誤,把錯誤串丟給 caller UI
            throw ApiException.Server(resp.errors.joinToString("\n"))
        }
        return resp
    }

    // ========== Admin ==========
    suspend fun adminUsers(): List<AdminUserInfo> = adminApi.adminUsers().users
    suspend fun adminUserClasses(): List<UserClassInfo> = adminApi.adminUserClasses().classes
    suspend fun adminEvalTypes(): List<EvalTypeOption> = adminApi.adminEvalTypes().types
    suspend fun adminUpsertUserClass(id: String, label: String, scenes: List<String>): AdminUserClassResponse =
        adminApi.adminUpsertUserClass(UserClassUpsertBody(id = id, label = label, scenes = scenes))
    suspend fun adminDeleteUserClass(id: String) { adminApi.adminDeleteUserClass(id) }
    /**
     * This updates the user identified by email, sending only the user_class field.
     */
    suspend fun adminUpdateUserClass(email: String, userClass: String): AdminUserUpdateResponse =
        adminApi.adminUpdateUser(email, mapOf("user_class" to userClass))

    // ========== 剪贴板文本落 Material ==========
    suspend fun pasteMaterial(pid: String, text: String, fname: String = L("pd.pasteText")) {
        // The default fname is looked up through L on each call where none is given.
        projApi.pasteMaterial(pid, mapOf("text" to text, "fname" to fname))
    }

    suspend fun deleteMaterial(pid: String, mid: String) { projApi.deleteMaterial(pid, mid) }

    // delete-undo: trash list / restore / hard-purge
    suspend fun trashItems(pid: String): List<TrashItem> = projApi.trash(pid).items
    suspend fun restoreMaterial(pid: String, mid: String) { projApi.restoreMaterial(pid, mid) }
    /**
     * Unlike restoreMaterial, this targets the same trashed item for permanent removal.
     */
    suspend fun purgeMaterial(pid: String, mid: String) { projApi.purgeMaterial(pid, mid) }

    // todos read-only list
    suspend fun todos(pid: String): List<TodoItem> = projApi.todos(pid).todos

}
