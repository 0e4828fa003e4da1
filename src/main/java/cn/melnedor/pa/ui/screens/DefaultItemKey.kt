package cn.melnedor.pa.ui.screens

// 网格 items 的默认值：对任意项都返回 null
internal val defaultItemKey: (Any) -> Nothing? = { null }
