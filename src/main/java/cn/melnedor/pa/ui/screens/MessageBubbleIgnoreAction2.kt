/*
 * Another zero-argument no-op, usable wherever a () -> Unit is expected.
 */
package cn.melnedor.pa.ui.screens

internal class MessageBubbleIgnoreAction2 : () -> Unit {
    override fun invoke() { /* intentionally does nothing */ }
}
