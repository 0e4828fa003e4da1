package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.i18n.L

/**
 * Fills the submit button with a progress spinner while submitting is true and a localized submit
 * label otherwise. Reading the state here makes the button recompose when the flag flips.
 */
internal class FeedbackSubmitButtonContent(private val submitting: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The spinner is 18dp, the size of the icon in the attach button.
        if (submitting.value) CircularProgressIndicator(Modifier.size(18.dp)) else Text(L("feedback.submit"))
    }
}
