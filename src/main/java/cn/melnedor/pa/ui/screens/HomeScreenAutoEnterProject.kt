/*
 * Builds a second navigation handler for opening a project.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController
import cn.melnedor.pa.network.Project

/**
 * The route matches HomeScreenOpenProject. For example, id "7" gives "project/7".
 */
internal fun HomeScreenAutoEnterProject(nav: NavHostController): (Project) -> Unit =
    {
        nav.navigate("project/${it.id}")
    }
