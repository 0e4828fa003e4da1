/*
 * Fixed brand and status colours; they do not follow the chosen palette.
 */
package cn.melnedor.pa.ui.theme

import androidx.compose.ui.graphics.Color

val NeoBlue = Color(0xFF1F5FD1)
val NeoOrange = Color(0xFFF28C28)
val NeoDanger = Color(0xFFD93025)
val NeoSuccess = Color(0xFF2E9D5B)
