/*
 * Stores one session token in a Preferences DataStore and lets callers read it, observe it, set it
 * and clear it. Every public entry point first awaits ensureMigrated, which copies a token from
 * the legacy store once, records a migrated flag both in memory and in the store, and then removes
 * the legacy key.
 */
package cn.melnedor.pa.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// 当前凭据存储：token 单条字符串。
internal val Context.dataStore by preferencesDataStore(name = "melnedor_session")

// 旧存储文件名，仅用于一次性迁移。
internal val Context.legacyDataStore by preferencesDataStore(name = "neobay_session")

internal val TOKEN_KEY = stringPreferencesKey("melnedor.uc.token")

internal val MIGRATED_KEY = booleanPreferencesKey("melnedor.uc.token.migrated")

internal val LEGACY_TOKEN_KEY = stringPreferencesKey("neobay.uc.token")

class SessionManager(context: Context) {
    private val appCtx = context.applicationContext
    private val ds: DataStore<Preferences> = appCtx.dataStore
    private val legacyDs: DataStore<Preferences> = appCtx.legacyDataStore

    // This in-memory shortcut skips the store read after the first call. No lock guards it, so
    // concurrent first calls may each migrate, but the edit never overwrites an existing token.
    @Volatile private var migrated = false

    /** 一次性从旧存储迁移 token 到当前 DataStore(幂等)。 */
    private suspend fun ensureMigrated() {
        if (migrated) return
        val prefs = ds.data.first()
        // The persisted flag stops a new process from migrating again.
        if (prefs[MIGRATED_KEY] == true) { migrated = true; return }
        // A failed legacy read counts as having no old token.
        val old = runCatching {
            legacyDs.data.first()[LEGACY_TOKEN_KEY]
        }.getOrNull()
        ds.edit { p ->
            // 只在当前没有 token 时采用旧值
            if (!old.isNullOrEmpty() && p[TOKEN_KEY].isNullOrEmpty()) p[TOKEN_KEY] = old
            p[MIGRATED_KEY] = true
        }
        runCatching { legacyDs.edit { it.remove(LEGACY_TOKEN_KEY) } }
        migrated = true
    }

    // This is a cold flow: each collector runs the migration first, then emits the token (or null)
    // on every store change.
    val tokenFlow: Flow<String?> = flow {
        ensureMigrated()
        emitAll(ds.data.map { it[TOKEN_KEY] })
    }

    suspend fun getToken(): String? {
        ensureMigrated()
        return ds.data.first()[TOKEN_KEY]
    }

    suspend fun setToken(value: String) {
        ensureMigrated()
        ds.edit { it[TOKEN_KEY] = value }
    }

    suspend fun clearToken() {
        ensureMigrated()
        // The migrated flag stays set, so a cleared token is never refilled from the legacy store.
        ds.edit { it.remove(TOKEN_KEY) }
    }
}
