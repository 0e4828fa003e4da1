/*
 * Serializable row pairing a scene with useful and useless counts and a rate.
 */
package cn.melnedor.pa.network

import kotlinx.serialization.Serializable

@Serializable
data class FbStatRow(val scene: String, val useful: Int, val useless: Int, val rate: Double)
