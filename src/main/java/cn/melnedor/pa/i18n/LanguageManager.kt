/*
 * Every getter re-reads preferences, so a new selection applies on the next lookup without
 * restart. effectiveLang drives headerValue and the L and Lf lookups, while localeTag still
 * reports SYSTEM.
 */
package cn.melnedor.pa.i18n

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/** 持久化用户的语言选择，并解析实际生效的语言。 */
object LanguageManager {
    private lateinit var prefs: SharedPreferences
    private const val KEY = "app_language"
    private const val PREF = "melnedor_lang"

    fun attach(context: Context) {
        // Only the first context's preferences are kept; later calls change nothing.
        if (!::prefs.isInitialized) {
            prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        }
    }

    // 未 attach 时按 "system" 处理，写入则忽略
    var selection: AppLanguage
        get() = AppLanguage.values().firstOrNull {
            // A stored code matching no enum entry also falls back to SYSTEM.
            it.code == (if (::prefs.isInitialized) prefs.getString(KEY, "system") else "system")
        } ?: AppLanguage.SYSTEM
        set(v) {
            if (::prefs.isInitialized) {
                // apply updates the in-memory value at once and writes to disk in the background.
                prefs.edit().putString(KEY, v.code).apply()
            }
        }

    /**
     * SYSTEM 跟随设备语言：设备语言以 en 开头时用英文，其余一律用中文。
     */
    val effectiveLang: AppLang
        get() = when (selection) {
            AppLanguage.ENGLISH -> AppLang.EN
            AppLanguage.CHINESE -> AppLang.ZH
            // For example, a device locale of fr or ja resolves to ZH.
            AppLanguage.SYSTEM ->
                if (Locale.getDefault().language.startsWith("en")) AppLang.EN else AppLang.ZH
        }

    /** 请求头里的语言值 —— 始终是真实语言，绝不是 "system"。 */
    val headerValue: String get() = if (effectiveLang == AppLang.EN) "en" else "zh"

    /** 语言标签；跟随系统时为 "system"。 */
    val localeTag: String get() = when (selection) {
        AppLanguage.ENGLISH -> "en"
        AppLanguage.CHINESE -> "zh"
        AppLanguage.SYSTEM -> "system"
    }

    fun setSelection(context: Context, lang: AppLanguage) {
        // Attaching first makes sure the write is stored rather than dropped.
        attach(context)
        selection = lang
    }

    /** 按当前语言查词条；缺失时回退到中文，再回退到键本身。 */
    fun L(key: String): String =
        TABLE[key]?.get(effectiveLang) ?: TABLE[key]?.get(AppLang.ZH) ?: key

    /**
     * String.format uses the default locale, and it throws if the template needs more arguments
     * than given.
     */
    fun Lf(key: String, vararg args: Any?): String =
        L(key).format(*args)
}
