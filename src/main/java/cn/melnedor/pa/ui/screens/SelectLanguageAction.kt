/*
 * Click handler for choosing a language: it stores the choice through LanguageManager, closes the
 * picker and then recreates the activity. The recreate comes last, after the stored selection and
 * the flag write.
 */
package cn.melnedor.pa.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.LanguageManager

internal class SelectLanguageAction(
    private val activity: ComponentActivity,
    private val lang: AppLanguage,
    private val showLang: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        LanguageManager.setSelection(
            context = activity,
            lang = lang,
        )
        showLang.value = false
        activity.recreate()
    }
}
