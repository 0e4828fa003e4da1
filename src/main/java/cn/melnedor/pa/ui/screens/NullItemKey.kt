/*
 * Gives every item the same null key.
 */
package cn.melnedor.pa.ui.screens

/**
 * Returns null for every item.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
