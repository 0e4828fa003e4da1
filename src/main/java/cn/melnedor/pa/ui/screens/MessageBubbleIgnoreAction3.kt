/*
 * A third zero-argument no-op callback; invoking it changes no state.
 */
package cn.melnedor.pa.ui.screens

internal class MessageBubbleIgnoreAction3 : () -> Unit {
    override fun invoke() { /* intentionally does nothing */ }
}
