/*
 * Serializable funnel stage with no defaults, so decoding fails if any field is missing.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FunnelStage(val key: String, val label: String, val count: Int, val rate: Double)
