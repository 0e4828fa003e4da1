/*
 * Each edition builds all its service roots from a single base URL, which is computed on every
 * access.
 */
package cn.melnedor.pa.network

enum class AppEdition(private val editionBase: String) {
    CN("https://pa.service.example/cn"),
    INTL("https://pa.service.example/intl");

    /**
     * 本版本的服务根。JVM 系统属性 pa.baseUrl（如 http://127.0.0.1:41234）设置时以它代替，
     * 供本机联调与测试；每次访问时读取。
     */
    val base: String get() = System.getProperty("pa.baseUrl") ?: editionBase

    val ucBase: String get() = "$base/api/uc/"
    val paBase: String get() = "$base/pa/api/"
    val projBase: String get() = "$base/pa/api/proj/"
    /**
     * Unlike the other roots, this one has no trailing slash.
     */
    val reportBase: String get() = "$base/pa/reports"
}
