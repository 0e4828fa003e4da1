/*
 * Drives PrivacyConsentScreen alone in a bare ComponentActivity. One test walks decline, re-choose
 * and agree while counting calls of the accept callback; the other follows the policy and terms
 * links and reads the pages they lead to.
 */
package cn.melnedor.pa.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.stub.StubBackend
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {
    /**
     * Not a rule by itself: the chain below runs it inside the step that registers
     * ComponentActivity, so the activity is known before the rule starts it.
     */
    val rule = createAndroidComposeRule<ComponentActivity>()

    // 宿主清单不含 ComponentActivity：先登记再启动。
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val ctx = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
        }
    }).around(rule)

    @Test
    fun declineStaysOnTheConsentScreenUntilAgreed() {
        var accepted = 0
        rule.setContent { PrivacyConsentScreen { accepted++ } }
        rule.onNodeWithText(L("privacy.decline")).performClick()
        rule.onNodeWithText(L("privacy.declinedTitle")).assertExists()
        // Once declined, the agree button is not shown at all, and the callback stays uncalled.
        rule.onAllNodesWithText(L("privacy.agree")).assertCountEquals(0)
        assertEquals(0, accepted)

        rule.onNodeWithText(L("privacy.rechoose")).performClick()
        rule.onNodeWithText(L("privacy.agree")).performClick()
        assertEquals(1, accepted)
    }

    @Test
    fun thePolicyAndTermsLinksOpenTheirPages() {
        // The stub backend is started before the links are followed, since the test fetches each
        // linked page over the network.
        StubBackend.start()
        rule.setContent { PrivacyConsentScreen { } }
        listOf("privacy.viewPolicy" to "Privacy Policy", "privacy.viewTerms" to "Terms of Use").forEach { (key, title) ->
            rule.onNodeWithText(L(key)).performClick()
            // Each tap starts an activity whose data is the page URL; the page is fetched and must
            // contain its title, with the page text as the failure message.
            val page = URL(shadowOf(rule.activity).nextStartedActivity.dataString).readText()
            assertTrue(page, title in page)
        }
    }
}
