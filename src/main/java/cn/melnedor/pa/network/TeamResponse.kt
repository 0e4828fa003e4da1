/*
 * Serializable team data whose null defaults let absent fields decode without error.
 */
package cn.melnedor.pa.network

@kotlinx.serialization.Serializable
data class TeamResponse(
    val owner: String? = null,
    val members: List<Member>? = null,
    val mentors: List<Mentor>? = null,
    val roles: List<String>? = null,
)
