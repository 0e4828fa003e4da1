/*
 * A two-value choice of sign-in channel: phone or email.
 */
package cn.melnedor.pa.ui.screens

internal enum class AuthPage { PHONE, EMAIL }
