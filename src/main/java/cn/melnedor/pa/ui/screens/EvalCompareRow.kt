/*
 * Draws one evaluation comparison row: an icon, a fixed gap, then a column that fills the
 * remaining width with a localized title and a signed delta line below it.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.i18n.Lf
import cn.melnedor.pa.ui.theme.NeoOrange
import cn.melnedor.pa.ui.theme.NeoSuccess

/** Evaluation comparison row; [d] is the signed delta, shown green when not negative. */
internal class EvalCompareRow(private val d: Double) : @Composable (RowScope) -> Unit {
    @Composable override fun invoke(rowScope: RowScope) {
                Icon(Icons.Filled.Assessment, contentDescription = null, tint = NeoOrange)
                Spacer(Modifier.width(10.dp))
                // weight is a RowScope extension, and the scope arrives here as a parameter rather
                // than a receiver, so with(rowScope) is needed to reach it.
                Column(with(rowScope) { Modifier.weight(1f) }) {
                    Text(L("pd.evalCompare"), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
                    // The prefix is "+" only when d is zero or positive, matching the green
                    // colour. For example, d = 0.0 gets "+" and NeoSuccess, while d = -1.5 gets no
                    // prefix and the error colour.
                    Text(
                        Lf("pd.evalCompareDelta", (if (d >= 0) "+" else ""), d),
                        color = if (d >= 0) NeoSuccess else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
}
