/*
 * A two-value choice between logging in and registering.
 */
package cn.melnedor.pa.ui.screens

internal enum class AuthMode { LOGIN, REGISTER }
