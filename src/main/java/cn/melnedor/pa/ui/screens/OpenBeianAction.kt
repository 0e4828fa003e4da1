/*
 * Wraps openBeian on the given activity as a no-argument click handler.
 */
package cn.melnedor.pa.ui.screens

import androidx.activity.ComponentActivity

internal class OpenBeianAction(private val activity: ComponentActivity) : () -> Unit {
    override fun invoke() {
        openBeian(activity)
    }
}
