/*
 * A no-argument callback that only sets showSearch true and never clears it.
 */
package cn.melnedor.pa.ui.screens

internal class ProjectScreenShowSearchAction(
    private val showSearch: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSearch.value = true
    }
}
