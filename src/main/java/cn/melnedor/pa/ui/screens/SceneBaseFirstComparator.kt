/*
 * Sorts scenes with isBase true ahead of false by reversing Boolean order.
 */
package cn.melnedor.pa.ui.screens

import cn.melnedor.pa.network.Scene

/** 按 isBase 降序：base 场景排在最前 */
internal class SceneBaseFirstComparator : Comparator<Scene> {
    override fun compare(a: Scene, b: Scene): Int {
        return b.isBase.compareTo(a.isBase)
    }
}
