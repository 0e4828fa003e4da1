/*
 * Wraps the project, assistant and user-center service interfaces, plus a direct HTTP download,
 * behind suspend calls that forward their arguments and unwrap one field of each response. History
 * windows and polled events both become HistoryMessage values whose ids are computed by stableId
 * from the same four fields. The shared companion interfaces must be assigned before any call is
 * made. Raw material files skip the interfaces and go through okHttp, with the URL built from
 * edition.projBase.
 */
package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import java.io.File
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Request

// This file shows one part of the class ApiClient. This part holds its calls to the
// project, assistant and feedback services, the history and event reads, and the
// download of raw material files.
// Used here, declared in other parts:
//   companion val okHttp: OkHttpClient
//   val edition: AppEdition
//   private interface PaApi
//   private interface ProjApi
//   private interface UcApi
class ApiClient(private val session: SessionManager) {

    /**
     * These fields are shared by every instance; reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var ucApi: UcApi
        private lateinit var paApi: PaApi
        private lateinit var projApi: ProjApi
    }

    // 待办写接口：添加 / 完成 / 删除。due 为空时不传。
    suspend fun addTodo(pid: String, text: String, due: String = ""): TodoItem =
        projApi.addTodo(pid, if (due.isBlank()) mapOf("text" to text) else mapOf("text" to text, "due" to due)).todo

    /**
     * The request body carries only the done flag, so the server sets the state rather than
     * flipping it.
     */
    suspend fun toggleTodo(pid: String, tid: String, done: Boolean): TodoItem =
        projApi.toggleTodo(pid, tid, mapOf("done" to done)).todo

    suspend fun deleteTodo(pid: String, tid: String) { projApi.deleteTodo(pid, tid) }

    // 对话记忆检索：按关键词搜索历史。
    suspend fun searchHistory(pid: String, q: String): List<HistorySearchHit> =
        projApi.searchHistory(pid, q).hits

    // 评估报告的分享链接。
    suspend fun evalShareLink(pid: String, eid: String): String =
        projApi.evalShareLink(pid, eid).url

    // 尽调报告 HTML 全文。
    @Throws(IOException::class)
    suspend fun diligenceHtml(pid: String, eid: String): String =
        projApi.diligenceHtml(pid, eid).string()

    // ---- 滑动记忆与续读 ----
    // 历史分窗读取（before/limit），返回消息列表与总数；消息 id 由 stableId 推导。
    suspend fun historyWindow(pid: String, before: Int, limit: Int = 50): Pair<List<HistoryMessage>, Int> {
        // The returned total is the server's count, not the size of this window.
        val history = projApi.historyWindow(pid, before, limit)
        return history.items.map {
            // History and events build ids from ts, role, type and content alike, so a message
            // read through both paths gets the same id.
            HistoryMessage(
                id = HistoryMessage.stableId(it.ts, it.role, it.type, it.content),
                role = it.role,
                content = it.content,
                type = it.type,
                ts = it.ts,
                sender = it.sender,
            )
        } to history.total
    }

    // 重新生成：以占位文本重新发送。
    suspend fun regenerate(pid: String, mode: String, scene: String): SendResponse {
        // The message text is the localized placeholder for the "pd.regenPlaceholder" key, and
        // scene and mode pass through unchanged.
        return projApi.send(pid, SendBody(
            message = L("pd.regenPlaceholder"),
            scene = scene,
            mode = mode,
        ))
    }

    // 自水位 after 起轮询新增消息，逐条发出。
    fun events(pid: String, after: Int): Flow<HistoryMessage> = flow {
        // The cursor counts messages, not time: with after=10 and 3 events returned, the next poll
        // asks after 13.
        var cursor = after
        // The flow never ends by itself; it stops when the collector cancels it at delay or when
        // events throws.
        while (true) {
            val raws = projApi.events(pid, cursor.toLong()).events
            for (raw in raws) {
                emit(HistoryMessage(
                    id = HistoryMessage.stableId(raw.ts, raw.role, raw.type, raw.content),
                    role = raw.role,
                    content = raw.content,
                    type = raw.type,
                    ts = raw.ts,
                    sender = raw.sender,
                ))
            }
            cursor += raws.size
            // An empty poll waits 1200 ms before the next request, a non-empty one only 120 ms, so
            // bursts drain quickly.
            delay(if (raws.isEmpty()) 1200 else 120)
        }
    }

    // 材料的文本内容。
    suspend fun materialText(pid: String, mid: String): MaterialContent =
        projApi.materialText(pid, mid)

    // 下载材料原件到 dir/fname，返回本地文件。
    @Throws(IOException::class)
    suspend fun downloadMaterialRaw(pid: String, mid: String, fname: String, dir: java.io.File): java.io.File {
        // trimEnd keeps a base ending in '/' from producing a double slash.
        val url = "${edition.projBase.trimEnd('/')}/$pid/material/$mid/raw"
        val out = java.io.File(dir, fname)
        val base = dir.canonicalFile
        val target = out.canonicalFile
        // This rejects names such as "." or "../a" that resolve to dir itself or outside it,
        // before any request is sent.
        if (target == base || !target.toPath().startsWith(base.toPath())) {
            throw IOException("文件名无效：$fname")
        }
        val req = Request.Builder().url(url).build()
        // The response is always closed; a non-success code throws IllegalStateException, not
        // IOException.
        okHttp.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) error("下载原件失败（${resp.code}）")
            // The body is streamed straight to the file, replacing any existing content.
            resp.body!!.byteStream().use { input -> out.outputStream().use { input.copyTo(it) } }
            return out
        }
    }

    suspend fun contact(pid: String, target: String, question: String, withContext: Boolean = true) {
        projApi.contact(pid, ContactBody(target, question, withContext = withContext))
    }

    // 服务请求：按状态列出、更新状态。
    suspend fun services(status: String? = null): List<ServiceRequest> =
        paApi.services(status).services
    suspend fun updateService(ts: String, status: String) {
        paApi.updateService(mapOf("ts" to ts, "status" to status))
    }


    // ---- 用户中心 feedback（意见反馈 + 我的反馈） ----
    suspend fun submitFeedback(message: String, jpegBase64: String? = null): FeedbackTicket {
        // With null, the feedback is sent with no attachments; otherwise the base64 text is
        // wrapped as a JPEG data URL.
        val attachments = jpegBase64?.let {
            listOf(FeedbackAttachmentBody(name = "feedback.jpg", dataUrl = "data:image/jpeg;base64,$it"))
        } ?: emptyList()
        // The scope is always "advisor".
        return ucApi.submitFeedback(
            FeedbackSubmitBody(scope = "advisor", message = message, attachments = attachments),
        ).ticket
    }

    suspend fun myFeedback(): List<FeedbackTicket> = ucApi.myFeedback().tickets
}
