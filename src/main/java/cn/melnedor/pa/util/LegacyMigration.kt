/*
 * Carries the old app's settings over to the current ones before LanguageManager and ApiClient
 * read them. A value is taken only where the current file has none, and the old file is emptied
 * afterwards, so the migration runs once. The session token moves separately, in SessionManager.
 */
package cn.melnedor.pa.util

import android.content.Context

/** 旧版 App 数据的静默迁移（幂等）。 */
object LegacyMigration {
    // 旧存储名 → 当前存储名
    private val PREFS = listOf(
        "neobay_lang" to "melnedor_lang",
        "neobay_edition" to "melnedor_edition",
    )

    fun migrate(context: Context) {
        // Silent: a failure leaves the current settings as they were.
        runCatching {
            for ((oldName, newName) in PREFS) {
                val old = context.getSharedPreferences(oldName, Context.MODE_PRIVATE)
                if (old.all.isEmpty()) continue
                val cur = context.getSharedPreferences(newName, Context.MODE_PRIVATE)
                val edit = cur.edit()
                // 只在当前没有该键时采用旧值
                for ((k, v) in old.all) if (!cur.contains(k) && v is String) edit.putString(k, v)
                edit.apply()
                old.edit().clear().apply()
            }
        }
    }
}
