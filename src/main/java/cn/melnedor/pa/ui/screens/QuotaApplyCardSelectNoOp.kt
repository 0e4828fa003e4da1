package cn.melnedor.pa.ui.screens

/** QuotaApplyCard 选包回调的空实现 */
private val QuotaApplyCardSelectNoOp: (String) -> Unit = {}
