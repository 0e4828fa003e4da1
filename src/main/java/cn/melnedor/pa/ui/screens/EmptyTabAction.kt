/*
 * Singleton handler that does nothing when invoked, like EmptyAction.
 */
package cn.melnedor.pa.ui.screens

internal object EmptyTabAction : () -> Unit {

    override fun invoke() {
        // Intentionally does nothing.
    }
}
