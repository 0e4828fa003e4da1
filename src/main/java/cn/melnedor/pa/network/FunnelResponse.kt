/*
 * Serializable funnel payload whose stages list decodes as empty when the field is absent.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FunnelResponse(val stages: List<FunnelStage> = emptyList())
