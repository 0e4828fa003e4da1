/*
 * The caller's own invite link, shared from the profile menu; a missing key decodes as null.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class MyInviteResponse(val link: String? = null)
