package cn.melnedor.pa.ui.screens

/**
 * A click handler that does nothing, for controls that need one.
 */
internal object FeedbackEmptyClick : () -> Unit {
    override fun invoke() {
    }
}
