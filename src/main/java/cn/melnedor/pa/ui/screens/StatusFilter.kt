/*
 * Status filter options whose labels are looked up through L on each read, so they follow a
 * language change.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.i18n.L

enum class StatusFilter(private val key: String) {
    All("reportlist.statusAll"),
    Active("common.active"),
    Archived("common.archived");

    val label: String get() = L(key)
}
