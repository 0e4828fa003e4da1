package cn.melnedor.pa

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.compose.rememberNavController
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.LanguageManager
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.ui.AppRoot
import cn.melnedor.pa.ui.PrivacyConsent
import cn.melnedor.pa.ui.PrivacyConsentScreen
import cn.melnedor.pa.ui.theme.MelneDorPATheme
import cn.melnedor.pa.ui.theme.NeoTheme
import cn.melnedor.pa.util.CrashReporter
import cn.melnedor.pa.util.LegacyMigration
import java.util.Locale

/**
 * 单 Activity（Jetpack Compose）。首启展示隐私同意页（不可跳过），同意后才开启会话；
 * intent 中带来的 UC token 走 SessionViewModel.completeLogin。
 */
class MainActivity : ComponentActivity() {

    companion object {
        /**
         * Extra key read by onNewIntent and consumeIntentToken; in both paths an empty value
         * counts the same as a missing one.
         */
        const val EXTRA_UC_TOKEN = "melnedor_uc_token"
        /**
         * Request code that tags the single POST_NOTIFICATIONS request made below.
         */
        private const val REQ_POST_NOTIFICATIONS = 1001
    }

    /** 深链带过来的 UC token；在用户同意前暂存。 */
    private var pendingToken: String? = null
    /**
     * The viewModels delegate ties one instance to this activity, so the view model handed to
     * AppRoot is the same one that receives completeLogin and bootstrap.
     */
    private val session: SessionViewModel by viewModels()

    /** 语言生效的根：用户覆盖了语言时按其设置，否则随系统。 */
    override fun attachBaseContext(newBase: Context) {
        // 旧版 App 静默迁移；须在其它初始化之前。
        LegacyMigration.migrate(newBase)
        // Both managers are attached to the raw base context before localeTag is read on the next
        // lines, because the branch depends on that value.
        LanguageManager.attach(newBase)
        ApiClient.attach(newBase)
        // The literal "system" means follow the device locale. Any other tag builds a copy of the
        // current configuration with that locale, and newBase is wrapped so resources resolve in
        // that language.
        val base = if (LanguageManager.localeTag != "system") {
            val locale = Locale(LanguageManager.localeTag)
            val config = Configuration(newBase.resources.configuration)
            config.setLocale(locale)
            newBase.createConfigurationContext(config)
        } else {
            newBase
        }
        // The context handed up here is what carries a chosen language into this activity's
        // resources.
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so it happens ahead of the first composition.
        NeoTheme.load(this)
        // 初始化崩溃收集，并取回【上次】崩溃的日志；仅可调试包弹窗呈现。
        CrashReporter.init(this)
        // The crash text is fetched on every launch, whatever the build type; only the dialog
        // below is limited to debuggable builds.
        val lastCrash = CrashReporter.consumeCrash(this)
        // Tests the FLAG_DEBUGGABLE bit in applicationInfo.flags.
        val isDebug = (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

        // 沉浸式：内容铺到状态栏/导航栏之下。
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContent {
            val appCtx = this@MainActivity
            MelneDorPATheme {
                // 同意态用 State 持有：同意后 recompose 到 AppRoot；亦保持【不可跳过】。
                var consented by remember { mutableStateOf(PrivacyConsent.isAccepted(appCtx)) }
                // Until consent, only the consent screen is composed; no nav controller or AppRoot
                // exists yet.
                if (!consented) {
                    PrivacyConsentScreen {
                        PrivacyConsent.accept(appCtx)
                        // Flipping the state switches this branch on the next recomposition. The
                        // isAccepted check at the end of onCreate already ran with false at
                        // launch, so this call is the one start on the first-consent path.
                        consented = true
                        startSession()
                    }
                } else {
                    val navController = rememberNavController()
                    AppRoot(navController, session, appCtx)
                }
            }
        }
        // 仅可调试包弹出【上次崩溃】详情窗。
        if (lastCrash != null && isDebug) {
            AlertDialog.Builder(this)
                .setTitle("上次启动崩溃日志")
                // 弹窗只放摘要（前 6000 字），并给出完整日志路径。
                .setMessage("完整日志在：\n" + CrashReporter.tracePath(this) + "\n\n" + lastCrash.take(6000))
                .setPositiveButton("知道了") { d, _ -> d.dismiss() }
                .show()
        }
        // 已同意时开启会话；未同意则等同意后再开启。
        if (PrivacyConsent.isAccepted(this)) startSession()
    }

    /** 同意之后才调用：消费待处理 token 或按本地会话自举。 */
    private fun startSession() {
        requestNotificationPermissionIfNeeded()
        val t = pendingToken
        // A token stored by onNewIntent before consent takes priority over the launch intent. It
        // is cleared first so a later call does not reuse it.
        if (!t.isNullOrEmpty()) {
            pendingToken = null
            session.completeLogin(t)
        } else if (!consumeIntentToken(intent)) {
            // Used when there is neither a stored token nor an intent token.
            session.bootstrap()
        }
    }

    /** Android 13+ 须显式申请 POST_NOTIFICATIONS 才能发通知；低版本或已授予则跳过。 */
    private fun requestNotificationPermissionIfNeeded() {
        // Both conditions must hold: API level 33 or higher, and the permission is not yet
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQ_POST_NOTIFICATIONS,
            )
        }
    }

    /** 已在运行时被新 intent 唤起。未同意则暂存 token，同意后再用。 */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Before consent, only a non-empty token is kept, replacing any earlier one, and no
        // session starts; startSession later picks it up.
        if (!PrivacyConsent.isAccepted(this)) {
            intent.getStringExtra(EXTRA_UC_TOKEN)?.takeIf { it.isNotEmpty() }?.let { pendingToken = it }
            return
        }
        // After consent, each new intent either completes login with its token or runs bootstrap
        // again.
        if (!consumeIntentToken(intent)) {
            session.bootstrap()
        }
    }

    /** intent extra 里带 UC token 时直接交给会话 VM，并返回 true。 */
    private fun consumeIntentToken(intent: Intent?): Boolean {
        // A null intent or a missing extra gives null, which the check below treats like an empty
        // token.
        val token = intent?.getStringExtra(EXTRA_UC_TOKEN)
        if (!token.isNullOrEmpty()) {
            session.completeLogin(token)
            return true
        }
        return false
    }
}
