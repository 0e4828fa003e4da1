/*
 * Names the four phases the sign-in status can be in.
 */
package cn.melnedor.pa.auth

enum class SessionState { Loading, SignedOut, NoAccess, Authenticated }
