/*
 * A no-argument callback that navigates the held controller to the mentorcard route each time it
 * is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

/** 受托辅导证（MentorCard）。 */
internal class NavigateMentorCard(
    private val controller: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        controller.navigate("mentorcard")
    }
}
