/*
 * Turns a grid index into a content type by applying contentType to items[index].
 */
package cn.melnedor.pa.ui.screens

class MyProjectsContentTypeLookup(
	private val contentType: (Any?) -> Any?,
	private val items: List<Any?>,
) : (Int) -> Any? {
	override fun invoke(index: Int): Any? = contentType(items[index])
}
