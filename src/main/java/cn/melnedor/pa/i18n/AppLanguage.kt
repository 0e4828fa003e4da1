/*
 * Lists the user-selectable languages, each with the code saved to preferences.
 */
package cn.melnedor.pa.i18n

/** 用户可选语言。 */
enum class AppLanguage(val code: String) {
    SYSTEM("system"),
    CHINESE("zh"),
    ENGLISH("en"),
}
