/*
 * Fetches the admin CSV from the server, writes it to a fixed cache file and offers it through the
 * system share chooser; a failed fetch only shows a short toast.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.FileProvider
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import java.io.File

// 导出项目数据 CSV：写入 cacheDir 后交给系统分享 sheet
internal suspend fun exportAdminCsv(context: Context) {
    runCatching { ApiClient.adminExportCsv() }
        .onSuccess { csv ->
            val file = File(context.cacheDir, "eagle_projects.csv").apply { writeText(csv) }
            val uri = FileProvider.getUriForFile(context, "cn.melnedor.pa.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_STREAM, uri)
                // The read grant lets whichever app is chosen in the share sheet open the
                // FileProvider URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(send, null))
        }
        .onFailure { Toast.makeText(context, it.friendlyMessage(), Toast.LENGTH_SHORT).show() }
}
