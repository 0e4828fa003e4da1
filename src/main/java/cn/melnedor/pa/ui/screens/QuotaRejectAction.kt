/*
 * Adapts onAct into a no-argument callback that always passes "reject" as the action.
 */
package cn.melnedor.pa.ui.screens

/** 配额卡片的“拒绝”按钮点击处理。 */
internal class QuotaRejectAction(private val onAct: (String) -> Unit) : () -> Unit {
    override fun invoke() = onAct("reject")
}
