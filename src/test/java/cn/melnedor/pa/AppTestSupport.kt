package cn.melnedor.pa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import cn.melnedor.pa.auth.LoginRedirectActivity
import cn.melnedor.pa.auth.SessionManager
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.DevicePush
import cn.melnedor.pa.stub.StubBackend
import cn.melnedor.pa.ui.PrivacyConsent
import cn.melnedor.pa.ui.screens.PickedFiles
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner

/**
 * Base of the job tests: the app runs as its host runs it — the stand-in backend on 127.0.0.1 (stubs/), MainActivity
 * under Robolectric — and a test taps and types through the screens as a person does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestSupport {
    private val effects = MainThreadTestDispatcher()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(effects)
    private lateinit var mainLooperClock: Job
    val context: Context get() = ApplicationProvider.getApplicationContext()
    lateinit var app: ActivityController<MainActivity>

    /** A fresh stand-in backend and no stored session (the token store outlives earlier tests in this JVM). */
    @Before fun startBackend() {
        resumeUiDispatcher()
        mainLooperClock = effects.driveMainLooper()
        StubBackend.start(); StubBackend.reset()
        runBlocking { SessionManager(context).clearToken() }
    }

    /**
     * Ends the activity and lets the main looper run what its end posted: Robolectric drops what is still queued when the
     * test ends, and a dropped post of Compose's process-wide UI dispatcher leaves it waiting for good (no later test idles).
     */
    @After fun close() { mainLooperClock.cancel(); if (::app.isInitialized) app.pause().stop().destroy(); ShadowLooper.idleMainLooper() }

    /**
     * Robolectric drops what is still queued on the main looper when a test ends. When that was the post of Compose's
     * process-wide UI dispatcher (a state written by a network answer that came late), the dispatcher waits for it for
     * good and no later test gets idle: its callback is posted again before each test (it does nothing with no work).
     */
    private fun resumeUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        val callback = dispatcher.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher)
        Handler(Looper.getMainLooper()).post(callback as Runnable)
    }

    /** Starts the app as the launcher does; with [consent] the privacy consent was given on an earlier start. */
    fun launch(consent: Boolean = true): MainActivity {
        if (consent) PrivacyConsent.accept(context)
        DevicePush.start()
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        return app.get()
    }

    fun waitText(text: String, timeoutMs: Long = 15_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun node(text: String): SemanticsNodeInteraction {
        waitText(text)
        return compose.onAllNodesWithText(text, substring = true).onFirst()
    }

    /** Taps the first node showing [text], scrolled into view where it sits in a scrolling column. */
    fun tap(text: String) = tap(node(text))

    /** Taps [node], scrolled into view where it sits in a scrolling column. */
    fun tap(node: SemanticsNodeInteraction) { node.apply { runCatching { performScrollTo() } }.performClick(); compose.waitForIdle() }

    /**
     * Runs the click of the clickable node whose text is exactly [text], scrolled into view (a label may also stand in
     * a node that is not the control, and a notification row's button may sit under its own dialog).
     */
    fun press(text: String) {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().apply { runCatching { performScrollTo() } }
            .performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    /** Opens the menu row showing [text] by its click action, scrolled into view. */
    fun openRow(text: String) {
        node(text).apply { runCatching { performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick); compose.waitForIdle()
    }

    fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /** Types into the field whose label or placeholder is [label]. */
    fun type(label: String, text: String) {
        waitText(label)
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextInput(text)
    }

    /**
     * Delivers a VIEW intent as the system does: to LoginRedirectActivity, which hands it on to the running MainActivity.
     * The hand-on is the redirect's start of MainActivity, not an earlier start still on record (the notification
     * permission request MainActivity makes at its start).
     */
    fun openLink(uri: String) {
        val redirect = Robolectric.buildActivity(LoginRedirectActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()
        var next: Intent? = null
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(); next = shadowOf(redirect).nextStartedActivity
            next?.component?.className == MainActivity::class.java.name
        }
        app.newIntent(next)
    }

    /**
     * Whether the app has opened a file picker (GET_CONTENT / OPEN_DOCUMENT). Requests for a result opened before it,
     * such as the notification permission's after the consent, are passed over and stay unanswered.
     */
    fun pickerOpen(): Boolean {
        val shadow = shadowOf(app.get())
        while (true) {
            val next = shadow.peekNextStartedActivityForResult() ?: return false
            if (next.intent.action == Intent.ACTION_GET_CONTENT || next.intent.action == Intent.ACTION_OPEN_DOCUMENT) return true
            shadow.nextStartedActivityForResult
        }
    }

    /** Answers the file picker the app just opened with a document [name] holding [bytes], served by [PickedFiles]. */
    fun pick(name: String, bytes: ByteArray) {
        check(pickerOpen()) { "no file picker is open" }
        java.io.File(context.cacheDir, name).writeBytes(bytes)
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        val uri = Uri.parse("content://picked/$name")
        shadowOf(app.get().contentResolver).registerInputStream(uri, java.io.ByteArrayInputStream(bytes))
        val started = shadowOf(app.get()).nextStartedActivityForResult
        shadowOf(app.get()).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A call to the stand-in backend as someone else makes it (an admin's review, a browser's sign-in). */
    fun backend(path: String, body: String? = null, token: String? = null): JsonObject {
        val request = Request.Builder().url(StubBackend.start() + path)
            .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }
            .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
        return OkHttpClient().newCall(request).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }
    }

    fun tokenOf(email: String, password: String): String =
        backend("/api/uc/app/login", """{"email":"$email","password":"$password"}""")["token"]!!.jsonPrimitive.content

    /** Signs in with email and password on the sign-in screen, from the app's start. */
    fun signIn(email: String, password: String) {
        launch()
        tap(L("login.agreeText"))
        tap(L("login.methodEmail"))
        type(L("auth.email"), email)
        type(L("auth.password"), password)
        // The login/register switch also reads auth.login: the primary button is the last one.
        compose.onAllNodesWithText(L("auth.login")).onLast().performClick()
    }
}
