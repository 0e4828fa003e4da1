package cn.melnedor.pa.network

import cn.melnedor.pa.i18n.AppLang
import cn.melnedor.pa.i18n.LanguageManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 额度套餐条目，包含中英文名称及增加的评估次数与对话次数。
 */
@Serializable
data class QuotaPackage(
    val id: String,
    @SerialName("label_zh") val labelZh: String,
    @SerialName("label_en") val labelEn: String,
    @SerialName("eval_add") val evalAdd: Int,
    @SerialName("chat_add") val chatAdd: Int,
) {
    /** 根据当前语言返回对应的套餐名称 */
    val label: String get() = if (LanguageManager.effectiveLang == AppLang.EN) labelEn else labelZh
}
