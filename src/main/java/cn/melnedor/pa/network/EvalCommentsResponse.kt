/*
 * Wraps a list of comments; if the comments key is missing, it decodes as an empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class EvalCommentsResponse(val comments: List<EvalComment> = emptyList())
