/*
 * Keys list items by message id, ignoring the index.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.HistoryMessage

internal val MessageIdKey: (Int, HistoryMessage) -> Any = { _, message -> message.id }
