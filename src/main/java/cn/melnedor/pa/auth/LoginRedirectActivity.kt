/*
 * Receives the sso deep link on first launch or while already running, and extracts the token. It
 * stores the token in the session and the API client, then reopens MainActivity and closes itself.
 * Without a token it still reopens MainActivity, just without the extra.
 */
package cn.melnedor.pa.auth

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import cn.melnedor.pa.MainActivity
import cn.melnedor.pa.network.ApiClient
import kotlinx.coroutines.launch

/**
 * Catches the `melnedor-pa://sso#token=...` deep link when it is handed back to the app
 * and resumes the app with the token.
 */
class LoginRedirectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val token = intent?.data?.let { AuthManager.extractToken(it) }
        if (!token.isNullOrEmpty()) {
            lifecycleScope.launch {
                // A failure to persist is swallowed, so the in-memory token and navigation still
                // go ahead.
                runCatching { SessionManager(applicationContext).setToken(token) }
                ApiClient.token = token
                startMain(token)
                finish()
            }
        } else {
            startMain(null)
            finish()
        }
    }

    private fun startMain(token: String?) {
        startActivity(Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP removes activities stacked above an existing MainActivity in the task.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            if (!token.isNullOrEmpty()) putExtra(MainActivity.EXTRA_UC_TOKEN, token)
        })
    }
}
