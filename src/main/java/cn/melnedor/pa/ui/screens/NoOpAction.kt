/*
 * A zero-argument action that does nothing when invoked.
 */
package cn.melnedor.pa.ui.screens

internal object NoOpAction : Function0<Unit> {
  override operator fun invoke() {
  }
}
