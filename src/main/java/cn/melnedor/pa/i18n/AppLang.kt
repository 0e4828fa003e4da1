package cn.melnedor.pa.i18n

/**
 * 实际生效语言。SYSTEM 在运行时解析成 ZH/EN。
 */
enum class AppLang { ZH, EN }
