/*
 * An empty handler for the my-projects view: invoke has no effect.
 */
package cn.melnedor.pa.ui.screens

class MyProjectsViewNoOp : () -> Unit {
  override fun invoke() {
  }
}
