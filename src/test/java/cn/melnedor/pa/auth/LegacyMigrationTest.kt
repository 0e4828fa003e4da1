/*
 * Checks how stored values move out of legacy stores. The first test drives SessionManager over
 * two DataStores: a legacy token is returned only when the current store holds none, the legacy
 * key is removed either way, and after clearToken a new legacy value is not picked up. The second
 * calls LegacyMigration.migrate on SharedPreferences files and checks that legacy settings fill
 * only the keys the new files lack, after which the legacy file is emptied.
 */
package cn.melnedor.pa.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import cn.melnedor.pa.util.LegacyMigration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegacyMigrationTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun legacyTokenMovesOnlyIntoAnEmptyStoreAndOnlyOnce() = runBlocking {
        context.dataStore.edit { it.clear(); it[TOKEN_KEY] = "current" }   // the store outlives earlier tests in this JVM
        context.legacyDataStore.edit { it[LEGACY_TOKEN_KEY] = "old" }
        // With "current" already stored, the legacy "old" is ignored, yet the next assertion shows
        // the legacy key is removed all the same.
        assertEquals("current", SessionManager(context).getToken())
        assertNull(context.legacyDataStore.data.first()[LEGACY_TOKEN_KEY])

        context.dataStore.edit { it.clear() }
        context.legacyDataStore.edit { it[LEGACY_TOKEN_KEY] = "old" }
        // With the current store cleared, the legacy value is taken over, and it too is then
        // removed from the legacy store.
        assertEquals("old", SessionManager(context).getToken())
        assertNull(context.legacyDataStore.data.first()[LEGACY_TOKEN_KEY])

        // 退出后不从旧存储回填（新进程亦然）
        SessionManager(context).clearToken()
        context.legacyDataStore.edit { it[LEGACY_TOKEN_KEY] = "again" }
        assertNull(SessionManager(context).getToken())
    }

    @Test
    fun legacySettingsFillOnlyMissingValuesAndAreThenDropped() {
        context.getSharedPreferences("neobay_lang", Context.MODE_PRIVATE).edit().putString("app_language", "en").commit()
        context.getSharedPreferences("neobay_edition", Context.MODE_PRIVATE).edit().putString("edition", "INTL").commit()
        // The new edition file already holds CN, so the legacy INTL must not overwrite it, while
        // melnedor_lang has no value yet and takes en from the legacy file.
        context.getSharedPreferences("melnedor_edition", Context.MODE_PRIVATE).edit().putString("edition", "CN").commit()
        LegacyMigration.migrate(context)
        assertEquals("en", context.getSharedPreferences("melnedor_lang", Context.MODE_PRIVATE).getString("app_language", null))
        assertEquals("CN", context.getSharedPreferences("melnedor_edition", Context.MODE_PRIVATE).getString("edition", null))
        assertTrue(context.getSharedPreferences("neobay_lang", Context.MODE_PRIVATE).all.isEmpty())
    }
}
