/*
 * Index-based wrapper around a per-item content-type function; it reads items[i] on each call, so
 * the index must exist in that list.
 */
package cn.melnedor.pa.ui.screens

private class ItemContentTypeAt(
    private val contentType: (cn.melnedor.pa.network.Mentionable) -> kotlin.Any?,
    private val items: List<cn.melnedor.pa.network.Mentionable>,
) : kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Any?> {
    override operator fun invoke(i: Int) = contentType(items[i])
}
