package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.Project

// 管理员项目列表的项 key
internal val adminProjectKey: (Project) -> Any = { "admin-${it.id}" }
