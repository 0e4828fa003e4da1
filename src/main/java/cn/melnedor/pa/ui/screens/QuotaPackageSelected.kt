/*
 * Acts as a click handler that reports the bound package's id to onSelectPack when invoked.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.QuotaPackage

/** 点选套餐时回传其 id */
internal class QuotaPackageSelected(
    private val onSelectPack: (String) -> Unit,
    private val p: QuotaPackage,
) : () -> Unit {
    override fun invoke() {
        onSelectPack(p.id)
    }
}
