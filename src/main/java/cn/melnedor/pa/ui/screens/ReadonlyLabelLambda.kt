/*
 * Composable row content showing an orange label whose text depends on the member's current
 * readonly flag.
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.Member
import cn.melnedor.pa.ui.theme.neoOrange

// Text label for the "toggle readonly" action.
internal class ReadonlyLabelLambda(private val member: Member) {
    @Composable
    operator fun RowScope.invoke() {
        // Only true picks the off text; null counts as not readonly.
        Text(if (member.readonly == true) L("pd.readonlyOff") else L("pd.readonlyOn"),
            color = neoOrange)
    }
}
