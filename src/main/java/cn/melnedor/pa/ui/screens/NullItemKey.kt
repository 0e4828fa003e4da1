/*
 * Gives every item the same null key.
 * Ignores its argument and always returns null, typed Nothing? so it fits any nullable result.
 */
package cn.melnedor.pa.ui.screens

/**
 * Returns null for every item.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
