package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

/** 项目指标的一项（Project.metrics 的值）：数值与其记录时间，皆可缺省。 */
@Serializable
data class MetricEntry(
    val value: Double? = null,
    val ts: String? = null,
)
