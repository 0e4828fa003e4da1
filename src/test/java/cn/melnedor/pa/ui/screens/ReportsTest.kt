package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.AppTestSupport
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.LanguageManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** The project-progress tab. */
class ReportsTest : AppTestSupport() {
    @Test
    fun statusLabelsFollowALanguageChange() {
        try {
            LanguageManager.setSelection(context, AppLanguage.ENGLISH)
            assertEquals("Archived", StatusFilter.Archived.label)
            LanguageManager.setSelection(context, AppLanguage.CHINESE)
            assertEquals("已归档", StatusFilter.Archived.label)
        } finally {
            LanguageManager.setSelection(context, AppLanguage.SYSTEM)
        }
    }
}
