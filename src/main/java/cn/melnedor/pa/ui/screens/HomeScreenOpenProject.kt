/*
 * Builds a navigation handler for opening a project.
 */
package cn.melnedor.pa.ui.screens

import androidx.navigation.NavHostController
import cn.melnedor.pa.network.Project

/**
 * Builds the route from the id. For example, id "42" gives "project/42".
 */
internal fun HomeScreenOpenProject(nav: NavHostController): (Project) -> Unit =
    {
        nav.navigate("project/${it.id}")
    }
