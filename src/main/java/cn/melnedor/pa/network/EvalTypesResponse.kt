/*
 * Wraps a list of type options; a missing status decodes to null and missing types decode to an
 * empty list.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class EvalTypesResponse(
    val status: String? = null,
    val types: List<EvalTypeOption> = emptyList()
)
