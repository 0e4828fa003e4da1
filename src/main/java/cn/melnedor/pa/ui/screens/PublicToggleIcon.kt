/*
 * Draws the globe icon for a report's public toggle, tinted from the report's current public flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.EvaluationReport
import cn.melnedor.pa.ui.theme.neoBlue

/**
 * 「公开/撤销公开」切换图标（地球）。
 * 已公开 → neoBlue（蓝）；否则 onSurfaceVariant 半透明（灰）。
 */
internal class PublicToggleIcon(private val report: EvaluationReport) {
    @Composable
    fun Content() {
        val icon = Icons.Filled.Public
        val contentDesc = L("cases.toggle")
        // Only an explicit true counts as public. Both false and null give the half-transparent
        // onSurfaceVariant tint, which matches the toggle treating null as private.
        val tint = if (report.isPublic == true) neoBlue else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        Icon(imageVector = icon, contentDescription = contentDesc, tint = tint)
    }
}
