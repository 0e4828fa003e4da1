/*
 * An empty click handler for invite rows: invoking it does nothing.
 */
package cn.melnedor.pa.ui.screens

class InviteRowNoOp : () -> Unit {
  override fun invoke() {
  }
}
