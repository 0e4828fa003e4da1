/*
 * Serializable wrapper holding a list of tag strings under one tags field.
 */
package cn.melnedor.pa.network

@kotlinx.serialization.Serializable
data class TagsBody(val tags: List<String>)
