/*
 * Serializable request body pairing a phone number with its verification code.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable data class LinkPhoneBody(val phone: String, val code: String)
