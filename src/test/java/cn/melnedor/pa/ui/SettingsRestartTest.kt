/*
 * Checks that theme and language choices persist: they are made through one activity and read back
 * through a freshly built one with NeoTheme.load, and reset restores TEAL and SYSTEM for later
 * tests.
 */
package cn.melnedor.pa.ui

import androidx.activity.ComponentActivity
import cn.melnedor.pa.i18n.AppLanguage
import cn.melnedor.pa.i18n.LanguageManager
import cn.melnedor.pa.ui.theme.NeoPalette
import cn.melnedor.pa.ui.theme.NeoTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsRestartTest {
    @After
    fun reset() {
        // A fresh activity gives the reset a context of its own, even when the test failed before
        // building any.
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        NeoTheme.select(a, NeoPalette.TEAL)
        LanguageManager.setSelection(a, AppLanguage.SYSTEM)
    }

    @Test
    fun themeAndLanguageChoicesSurviveARestart() {
        val first = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        NeoTheme.select(first, NeoPalette.GRAPE)
        LanguageManager.setSelection(first, AppLanguage.ENGLISH)

        val next = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        NeoTheme.load(next)
        assertEquals("grape", NeoTheme.current.id)
        assertEquals("en", LanguageManager.localeTag)
    }
}
