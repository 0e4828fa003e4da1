/*
 * Binds one stored string to an image callback so it can run with no arguments.
 */
package cn.melnedor.pa.ui.screens

internal class FeedbackTicketCardOnImageLambda(private val onImage: (String) -> Unit, private val stored: String) : () -> Unit {
    override fun invoke() {
        onImage(stored)
    }
}
