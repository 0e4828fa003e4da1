/*
 * Holds one comment with an optional timestamp and reply; the JSON key reply_ts maps to replyTs.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EvalComment(
  val id: String,
  val name: String,
  val text: String,
  val ts: String? = null,
  val reply: String? = null,
  @SerialName("reply_ts") val replyTs: String? = null,
)
