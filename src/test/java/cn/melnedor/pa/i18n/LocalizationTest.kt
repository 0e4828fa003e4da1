/*
 * Checks LanguageManager's selection against the L and Lf lookups; every test changes the
 * selection, and reset returns it to SYSTEM after each test so later tests start from the system
 * choice.
 */
package cn.melnedor.pa.i18n

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun reset() = LanguageManager.setSelection(context, AppLanguage.SYSTEM)

    @Test
    fun selectionPicksTheLanguageAndTheSystemFallsBackToChinese() {
        LanguageManager.setSelection(context, AppLanguage.ENGLISH)
        assertEquals("Retry", L("common.retry"))
        assertEquals("en", LanguageManager.headerValue)
        LanguageManager.setSelection(context, AppLanguage.CHINESE)
        assertEquals("重试", L("common.retry"))
        LanguageManager.setSelection(context, AppLanguage.SYSTEM)
        // French has no strings of its own, so the SYSTEM selection falls back to Chinese:
        // localeTag keeps reporting "system" while headerValue gives the resolved "zh".
        Locale.setDefault(Locale.FRENCH)
        assertEquals("重试", L("common.retry"))
        assertEquals("system", LanguageManager.localeTag)
        assertEquals("zh", LanguageManager.headerValue)
    }

    @Test
    fun missingKeyIsShownAsItselfAndLfFormatsItsArguments() {
        LanguageManager.setSelection(context, AppLanguage.ENGLISH)
        // An unknown key comes back as the key itself, and a null argument to Lf is formatted as
        // the text "null".
        assertEquals("no.such.key", L("no.such.key"))
        assertEquals("Failed to load: timeout", Lf("common.loadFail", "timeout"))
        assertEquals("Failed to load: null", Lf("common.loadFail", null))
    }
}
