/*
 * Each edition builds all its service roots from a single base URL, which is computed on every
 * access.
 */
package cn.melnedor.pa.network

enum class AppEdition(val base: String) {
    CN("https://pa.service.example/cn"),
    INTL("https://pa.service.example/intl");

    val ucBase: String get() = "$base/api/uc/"
    val paBase: String get() = "$base/pa/api/"
    val projBase: String get() = "$base/pa/api/proj/"
    /**
     * Unlike the other roots, this one has no trailing slash.
     */
    val reportBase: String get() = "$base/pa/reports"
}
