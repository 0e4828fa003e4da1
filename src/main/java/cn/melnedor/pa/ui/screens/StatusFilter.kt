/*
 * Status filter options whose labels are looked up through L once, when the enum initializes.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.i18n.L

enum class StatusFilter(val label: String) {
    All(L("reportlist.statusAll")),
    Active(L("common.active")),
    Archived(L("common.archived")),
}
