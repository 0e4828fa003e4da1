package cn.melnedor.pa.network

import java.io.File
import java.io.IOException
import kotlin.io.use
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * 应用的 HTTP 客户端：PA 接口（paApi）、项目接口（projApi）与管理接口（adminApi）。
 */
object ApiClient {
    /**
     * Shared decoder with ignoreUnknownKeys set, so response fields that the model classes lack
     * are skipped instead of failing decoding; eagleRestrictedInfo uses it directly.
     */
    internal val json: Json = Json { ignoreUnknownKeys = true }

    /**
     * Built once when the object initializes, reading the edition's base URL at that moment, and
     * sent through the shared okHttp call factory.
     */
    private var paApi: PaApi =
        Retrofit.Builder().baseUrl(EditionPrefs.getEdition().base)
            .callFactory(okHttp).addConverterFactory(converter()).build().create(PaApi::class.java)

    private var projApi: ProjApi =
        Retrofit.Builder().baseUrl(EditionPrefs.getEdition().projBase)
            .callFactory(okHttp).addConverterFactory(converter()).build().create(ProjApi::class.java)

    /**
     * Uses projBase, the same base URL as projApi; only the interface differs.
     */
    private var adminApi: AdminApi =
        Retrofit.Builder().baseUrl(EditionPrefs.getEdition().projBase)
            .callFactory(okHttp).addConverterFactory(converter()).build().create(AdminApi::class.java)

    /**
     * Reads the whole response body into one string.
     */
    suspend fun adminExportCsv(): String = projApi.adminExport().string()

    suspend fun projectTrash(): List<ProjTrashItem> = paApi.projectTrash().items
    suspend fun restoreProjectTrash(tid: String) { paApi.restoreProjectTrash(tid) }
    suspend fun deleteProjectTrash(tid: String) { paApi.deleteProjectTrash(tid) }

    // 详情原文含 `"restricted":true` 时解码为限制信息，否则返回 null。
    suspend fun eagleRestrictedInfo(pid: String): EagleRestricted? {
        // Fetches the detail as raw text so it can be checked before any typed decoding.
        val raw = projApi.detailRaw(pid).string()
        // This is a plain substring test on the compact form with no spaces. For example, a body
        // containing "restricted":true is decoded, and any other body gives null.
        return if (raw.contains("\"restricted\":true")) {
            ApiClient.json.decodeFromString(EagleRestricted.serializer(), raw)
        } else null
    }

    // 查指定用户的用量指标
    suspend fun userMetrics(email: String): UserMetricsResponse =
        projApi.userMetrics(email)

    // 「我的 → 账号数据」：取回导出内容（文本）；非 2xx 时抛 IOException。
    suspend fun exportMyData(): String {
        // The path is appended to base, so base is expected to have no trailing slash.
        val url = (getEdition().base + "/pa/api/me/export")
        val request = Request.Builder().url(url).build()
        // use closes the response on every path, including when the status check throws; the body
        // is read before it closes.
        return okHttp.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body!!.string()
        }
    }

    // 审计日志（管理端）
    suspend fun adminAuditLog(): List<AuditItem> = adminApi.auditLog().items

    // 评估反馈，以及评估下评论的查看与回复
    suspend fun evalFeedback(pid: String, eid: String, useful: Boolean) {
        // The body sent is the JSON object {"useful": true} or {"useful": false}.
        projApi.evalFeedback(pid, eid, mapOf("useful" to useful))
    }
    suspend fun evalComments(pid: String, eid: String): List<EvalComment> =
        projApi.evalComments(pid, eid).comments
    suspend fun replyEvalComment(pid: String, eid: String, cid: String, text: String) {
        projApi.replyEvalComment(pid, eid, cid, mapOf("text" to text))
    }
    // 置顶/取消置顶消息
    suspend fun pinMessage(pid: String, index: Int, text: String) {
        // Sends both the message position and its text in one map, under the keys i and text.
        projApi.pinMessage(pid, mapOf("i" to index, "text" to text))
    }
    suspend fun unpinMessage(pid: String) { projApi.unpinMessage(pid) }
    // 设置成员只读
    suspend fun setMemberReadonly(pid: String, email: String, readonly: Boolean) {
        projApi.setMemberReadonly(pid, email, mapOf("readonly" to readonly))
    }
    // 项目活动动态
    suspend fun activity(pid: String): List<ActivityItem> = projApi.activity(pid).feed

    // 导出项目对话文本；非 2xx 时抛 IOException。
    suspend fun exportChatText(pid: String): String {
        // pid is joined with no separator, so projBase must end in a slash: a projBase ending in
        // /p/ and pid 7 give /p/7/export.
        val url = getEdition().projBase + pid + "/export"
        return okHttp.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            resp.body!!.string()
        }
    }

    // 上传文件为聊天附件，返回附件记录
    suspend fun uploadMentorAttachment(pid: String, file: File): MentorAttachment {
        // The form field is named file and the upload name is the local file name; the content
        // type is always application/octet-stream, whatever the file holds.
        val part = MultipartBody.Part.createFormData(
            "file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        return projApi.uploadMentorAttachment(pid, part).rec
    }

    // 提交一条服务提问
    suspend fun sendService(pid: String, question: String) {
        projApi.sendService(pid, mapOf("question" to question))
    }

    suspend fun send(
        pid: String,
        message: String,
        mentions: List<String> = emptyList(),
        scene: String? = null,
    ): SendResponse {
        // With no mentions, the mentions argument is left out, so SendBody's default is used
        // instead of an explicit empty list.
        val body = if (mentions.isEmpty()) SendBody(message, scene = scene)
        else SendBody(message, mentions, scene)
        // Only HttpException is translated; network and decoding errors reach the caller
        // unchanged.
        return try {
            projApi.send(pid, body)
        } catch (e: HttpException) {
            // HTTP 错误交给 translateHttp 转成可读提示
            throw translateHttp(e)
        }
    }
}
