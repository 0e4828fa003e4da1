/*
 * Singleton handler that does nothing, for slots that require a click callback.
 */
package cn.melnedor.pa.ui.screens

internal object EmptyAction : () -> Unit {

    override fun invoke() {
        // Intentionally does nothing.
    }
}
