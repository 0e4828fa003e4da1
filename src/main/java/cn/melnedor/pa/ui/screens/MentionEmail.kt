/*
 * Key function that maps a Mentionable to its email.
 */
package cn.melnedor.pa.ui.screens

private object MentionEmail : (cn.melnedor.pa.network.Mentionable) -> Any {
    override fun invoke(it: cn.melnedor.pa.network.Mentionable) = it.email
}
