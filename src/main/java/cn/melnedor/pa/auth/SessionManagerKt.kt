@file:JvmName("SessionManagerKt")

package cn.melnedor.pa.auth

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

// 当前凭据存储：token 单条字符串。
internal val Context.dataStore by preferencesDataStore(name = "melnedor_session")

// 旧存储文件名，仅用于一次性迁移。
internal val Context.legacyDataStore by preferencesDataStore(name = "neobay_session")

internal val TOKEN_KEY = stringPreferencesKey("melnedor.uc.token")

internal val MIGRATED_KEY = booleanPreferencesKey("melnedor.uc.token.migrated")

internal val LEGACY_TOKEN_KEY = stringPreferencesKey("neobay.uc.token")
