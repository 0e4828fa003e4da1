package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.L
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 评估卡结构化字段，全部字段可空，缺省为 null。
 */
@Serializable
data class EvalStructured(
    @SerialName("comprehensive_score") val comprehensiveScore: Double? = null,
    @SerialName("eval_level") val evalLevel: String? = null,
    @SerialName("value_creation") val valueCreation: Double? = null,
    @SerialName("tech_solidity") val techSolidity: Double? = null,
    @SerialName("team_match") val teamMatch: Double? = null,
    @SerialName("eco_fit") val ecoFit: Double? = null,
    @SerialName("market_validation") val marketValidation: Double? = null,
    @SerialName("resource_health") val resourceHealth: Double? = null,
    @SerialName("eval_conclusion") val evalConclusion: String? = null,
    @SerialName("change_note") val changeNote: String? = null,
    @SerialName("pending_info") val pendingInfo: List<String>? = null,
) {
    /** 六维 (label, score)，缺失的分数按 0.0 计。 */
    fun dims(): List<Pair<String, Double>> = listOf(
        L("pd.dimValue") to (valueCreation ?: 0.0),
        L("pd.dimTech") to (techSolidity ?: 0.0),
        L("pd.dimTeam") to (teamMatch ?: 0.0),
        L("pd.dimEco") to (ecoFit ?: 0.0),
        L("pd.dimMarket") to (marketValidation ?: 0.0),
        L("pd.dimResource") to (resourceHealth ?: 0.0),
    )
}
