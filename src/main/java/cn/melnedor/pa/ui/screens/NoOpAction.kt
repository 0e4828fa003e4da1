/*
 * A zero-argument action that does nothing when invoked.
 * Shared callback that does nothing when it is invoked.
 */
package cn.melnedor.pa.ui.screens

internal object NoOpAction : Function0<Unit> {
  override operator fun invoke() {
  }
}
