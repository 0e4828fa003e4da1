/*
 * Colours of the chosen palette. They are kept apart from Color.kt because neoBlue and NeoBlue
 * both compile to getNeoBlue().
 */
package cn.melnedor.pa.ui.theme

import androidx.compose.ui.graphics.Color

/** 当前配色的主色。 */
val neoBlue: Color get() = NeoTheme.current.primary

/** 当前配色的主色浅底。 */
val neoBlueLight: Color get() = NeoTheme.current.primaryLight

/** 当前配色的强调色。 */
val neoOrange: Color get() = NeoTheme.current.accent
