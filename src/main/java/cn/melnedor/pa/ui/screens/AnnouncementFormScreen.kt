/*
 * 公告表单：代码里没有公告的接口、模型或文案，也没有任何入口导航到这里；
 * 只留一个可返回的空页面。
 */
package cn.melnedor.pa.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import cn.melnedor.pa.auth.SessionViewModel

@Composable
fun AnnouncementFormScreen(session: SessionViewModel, nav: NavHostController) {
    Scaffold(topBar = { TopAppBar(title = {}, navigationIcon = { AdminBackButton(nav)() }) }) { p ->
        Box(Modifier.fillMaxSize().padding(p))
    }
}
