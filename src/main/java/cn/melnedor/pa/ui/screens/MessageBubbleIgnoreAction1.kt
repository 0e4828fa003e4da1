/*
 * A zero-argument no-op callback for slots that require an action.
 */
package cn.melnedor.pa.ui.screens

internal class MessageBubbleIgnoreAction1 : () -> Unit {
    override fun invoke() { /* intentionally does nothing */ }
}
