/*
 * Turns a grid index into a key by applying key to items[index]. An index outside items throws.
 */
package cn.melnedor.pa.ui.screens

class MyProjectsItemKeyLookup(
	private val key: (Any?) -> Any,
	private val items: List<Any?>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any = key(items[index])
}
