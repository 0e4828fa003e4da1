/*
 * Models one message for display, with role and type checks. It builds ids so that a message with
 * a timestamp always gets the same string, while one without a timestamp gets a new id on every
 * call.
 */
package cn.melnedor.pa.network

import java.util.UUID

/**
 * UI 层规整后的消息。id 为复合键（来源：ts+role+type+contentHash），
 * ts 为空时退回随机 UUID。
 */
data class HistoryMessage(
    val id: String,
    val role: String?,
    val content: String?,
    val type: String?,     // material / eval 视为系统消息
    val ts: String?,
    // 发送者身份
    val sender: String? = null,
) {
    val isUser: Boolean get() = role == "user"
    val isSystem: Boolean get() = type == "material" || type == "eval"

    companion object {
        fun stableId(ts: String?, role: String?, type: String?, content: String?): String {
            if (!ts.isNullOrEmpty()) return "$ts|${role ?: ""}|${type ?: ""}|${fnv1a(content ?: "")}"
            // Repeated calls for the same untimestamped message give different ids, so such
            // messages are never treated as equal.
            return UUID.randomUUID().toString()
        }

        // 64 位 FNV-1a，字节按有符号扩展参与异或
        private fun fnv1a(s: String): ULong {
            var h = 0xcbf29ce484222325uL
            for (b in s.encodeToByteArray()) {
                // ULong multiplication wraps modulo 2^64, so the hash never overflows.
                h = (h xor b.toULong()) * 0x100000001b3uL
            }
            return h
        }
    }
}
