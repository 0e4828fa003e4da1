/*
 * The colour palettes the profile screen's theme picker offers. Each id is also the suffix of its
 * name key in the localisation table (theme.teal, theme.blue, ...).
 */
package cn.melnedor.pa.ui.theme

import androidx.compose.ui.graphics.Color

/** 可选配色：主色、主色浅底、强调色。 */
enum class NeoPalette(val id: String, val primary: Color, val primaryLight: Color, val accent: Color) {
    TEAL("teal", Color(0xFF0F6B6E), Color(0xFFD4ECEA), Color(0xFFE0A12B)),
    BLUE("blue", Color(0xFF1F5FD1), Color(0xFFDCE7FB), Color(0xFFF28C28)),
    TERRACOTTA("terracotta", Color(0xFFB4583B), Color(0xFFF5E1D8), Color(0xFFD9962B)),
    GRAPE("grape", Color(0xFF5B4A8B), Color(0xFFE7E2F3), Color(0xFFE07A5F)),
}
