/*
 * Fetches the user's data export in a coroutine and offers it to other apps. The text is sent as
 * an extra on a JSON send intent through a chooser, and a failure sets a friendly error message.
 */
package cn.melnedor.pa.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.friendlyMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ExportMyDataClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    
    override fun invoke() {
        // Only the export call is wrapped by runCatching, so an exception thrown by startActivity
        // inside onSuccess is not routed to onFailure.
        scope.launch {
            runCatching {
                ApiClient.exportMyData()
            }.onSuccess { data ->
                // Share the exported JSON through the system chooser.
                val intent = Intent(
                    Intent.ACTION_SEND
                )
                intent.setType("application/json")
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    data
                )
                // Passing a null title to createChooser leaves the chooser's title to the system
                // default.
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        null
                    )
                )
            }.onFailure { e ->
                errorState.value = friendlyMessage(
                    e
                )
            }
        }
        
    } 
}
