/*
 * A click handler that writes its fixed key into the shared status-filter state each time it is
 * invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.runtime.MutableState

class MyProjectsSelectStatus(
  private val key: String,
  private val statusFilter: MutableState<String>
) : () -> Unit {
  override fun invoke() {
    setStatusFilter (
      statusFilter = statusFilter, value = key
    )
  }
}

private fun setStatusFilter(statusFilter: MutableState<String>, value: String) { statusFilter.value = value }
