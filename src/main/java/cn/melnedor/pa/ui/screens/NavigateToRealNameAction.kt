/*
 * Pushes the "realname" route onto the held controller each time it is invoked.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

class NavigateToRealNameAction(
    private val nav: NavHostController,
) : Function0<Unit> {
    
    override fun invoke() {
        
        nav.navigate("realname")
        
    }
}
