/*
 * Asks the API client to remove the phone binding from the account.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.ApiClient

internal suspend fun unbindPhone() { ApiClient.appUnbind("phone") }
