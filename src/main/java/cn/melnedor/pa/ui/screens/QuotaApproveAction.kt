/*
 * Adapts onAct into a no-argument callback that always passes "approve" as the action.
 */
package cn.melnedor.pa.ui.screens

/** 配额卡片的“通过”按钮点击处理。 */
internal class QuotaApproveAction(private val onAct: (String) -> Unit) : () -> Unit {
    override fun invoke() = onAct("approve")
}
