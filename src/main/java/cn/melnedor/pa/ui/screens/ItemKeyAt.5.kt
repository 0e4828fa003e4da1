/*
 * Turns a per-item key function into an index-based one by reading items[i]; an index outside the
 * list throws.
 */
package cn.melnedor.pa.ui.screens

private class ItemKeyAt(
    private val key: (cn.melnedor.pa.network.Mentionable) -> kotlin.Any,
    private val items: List<cn.melnedor.pa.network.Mentionable>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any> {
    override fun invoke(i: Int) = key(items[i])
}
