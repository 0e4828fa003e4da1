/*
 * Shared callback that does nothing when it is invoked.
 */
package cn.melnedor.pa.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
