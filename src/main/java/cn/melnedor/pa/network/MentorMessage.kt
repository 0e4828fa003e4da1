/*
 * Message display model: a required id plus optional sender, role, content and attachments.
 */
package cn.melnedor.pa.network

/**
 * Mentor 消息的显示形态。
 *
 * @param id  消息 id。
 * @param ts  消息时间戳。
 */
data class MentorMessage(
    val id: String,
    val ts: String?,
    val from: String?,
    val role: String?,
    val content: String?,
    val attachments: List<MentorAttachment>?,
) {
    /**
     * Exact, case-sensitive match; a null role gives false.
     */
    val isMentor: Boolean get() = role == "mentor"
}
