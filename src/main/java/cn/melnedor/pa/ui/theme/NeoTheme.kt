/*
 * Holds the chosen palette. load reads the stored choice before setContent; select stores a new
 * one and recreates the activity so every screen picks it up at once.
 */
package cn.melnedor.pa.ui.theme

import android.content.Context
import androidx.activity.ComponentActivity

/** 持久化用户的配色选择。 */
object NeoTheme {
    private const val PREF = "melnedor_theme"
    private const val KEY = "palette"

    var current: NeoPalette = NeoPalette.TEAL
        private set

    fun load(context: Context) {
        val id = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, null)
        // An unknown stored id falls back to the default palette.
        current = NeoPalette.entries.firstOrNull { it.id == id } ?: NeoPalette.TEAL
    }

    fun select(activity: ComponentActivity, target: NeoPalette) {
        activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(KEY, target.id).apply()
        current = target
        activity.recreate()
    }
}
