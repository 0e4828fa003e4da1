/*
 * Ignores its argument and always returns null, typed Nothing? so it fits any nullable result.
 */
package cn.melnedor.pa.ui.screens

private object NullItemKey : kotlin.jvm.functions.Function1<kotlin.Any?, kotlin.Nothing?> {
    override fun invoke(it: kotlin.Any?) = null
}
