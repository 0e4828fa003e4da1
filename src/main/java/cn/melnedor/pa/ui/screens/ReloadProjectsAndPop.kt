/*
 * Click handler that asks the session to reload projects and then pops the back stack, so the
 * reload is requested before leaving the screen.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController

import cn.melnedor.pa.auth.SessionViewModel

/**
 * 刷新项目后返回上一屏。
 */
internal class ReloadProjectsAndPop(private val session: SessionViewModel, private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        session.reloadProjects()
        nav.popBackStack()
    }
}
