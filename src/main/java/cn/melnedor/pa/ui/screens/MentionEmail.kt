/*
 * Key function that maps a Mentionable to its email.
 */
package cn.melnedor.pa.ui.screens

private object MentionEmail : kotlin.jvm.functions.Function1<cn.melnedor.pa.network.Mentionable, kotlin.Any> {
    override fun invoke(it: cn.melnedor.pa.network.Mentionable) = it.email
}
