/*
 * Renders the sign-in and registration screen and hands the entered credentials to the
 * SessionViewModel. When page is null it shows a landing view with a terms checkbox and an email
 * method button. Any other page shows a scrolling form for phone, email login or email
 * registration, chosen by page and mode. All form state lives in remembered variables here, and
 * every network call runs through action, which shares the loading, error, info and debugCode
 * flags with the rest of the screen. The CN edition adds a login/register switch and real-name
 * fields.
 */
package cn.melnedor.pa.ui.screens

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.melnedor.pa.R
import cn.melnedor.pa.auth.LoginWebActivity
import cn.melnedor.pa.auth.SessionViewModel
import cn.melnedor.pa.i18n.L
import cn.melnedor.pa.network.ApiClient
import cn.melnedor.pa.network.ApiException
import cn.melnedor.pa.network.AppEdition
import cn.melnedor.pa.network.friendlyMessage
import cn.melnedor.pa.ui.theme.neoBlue
import cn.melnedor.pa.ui.theme.neoBlueLight
import kotlinx.coroutines.launch
import java.util.Locale

private const val SHOW_PHONE_LOGIN = false

@Composable
fun AuthScreen(session: SessionViewModel) {
    // These values use remember, not rememberSaveable, so they survive recomposition but not
    // activity recreation. They also stay set when the user goes back to the landing view and
    // returns, so typed text is kept.
    var mode by remember { mutableStateOf(AuthMode.LOGIN) }
    var page by remember { mutableStateOf<AuthPage?>(null) }
    var email by remember { mutableStateOf("") }
    var emailCode by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var registerName by remember { mutableStateOf("") }
    var registerIdentityNumber by remember { mutableStateOf("") }
    var allowEmailManualRegistration by remember { mutableStateOf(false) }
    var emailManualReason by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var phoneCode by remember { mutableStateOf("") }
    var agreedTerms by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var debugCode by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val isCN = ApiClient.edition == AppEdition.CN

    // Runs a suspend call on the screen's coroutine scope. It clears the previous messages and
    // debugCode first, so a new attempt never shows a stale result. Any thrown error becomes the
    // error text. The finally block resets loading on both success and failure, which re-enables
    // the primary button.
    fun action(block: suspend () -> Unit) {
        scope.launch {
            loading = true
            error = null
            info = null
            debugCode = null
            try { block() } catch (ex: ApiException) { error = ex.friendlyMessage() } catch (ex: Exception) { error = ex.friendlyMessage() } finally { loading = false }
        }
    }

    // Login methods are only available once the terms have been accepted
    fun requireAgreement(action: () -> Unit) {
        // A refusal clears error and shows the notice as info, so it appears in the neutral colour
        // rather than as a failure.
        if (!agreedTerms) {
            error = null
            info = L("login.agreeRequired")
        } else {
            error = null; info = null; action()
        }
    }

    // The landing view ends with an early return, so the form below is never composed while page
    // is null. Its only exit is a method button, which sets page to EMAIL with mode LOGIN.
    if (page == null) {
        Column(
            Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.background))).padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weighted spacers (1.1 above the branding, 1 below it) split the free height.
            // This keeps the logo block slightly below centre and pushes the buttons toward the
            // bottom.
            Spacer(Modifier.weight(1.1f))
            Box(Modifier.size(88.dp).clip(RoundedCornerShape(24.dp)).background(Brush.linearGradient(listOf(neoBlue, neoBlueLight))), contentAlignment = Alignment.Center) {
                // The single character is drawn in white on the blue gradient tile as the logo
                // mark.
                Text("启", color = Color.White, style = MaterialTheme.typography.displaySmall)
            }
            Spacer(Modifier.height(16.dp))
            Text(L("login.brand"), style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(8.dp))
            Text(LocalContext.current.getString(R.string.login_subtitle), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.weight(1f))
            if (isCN) {
                // Both editions open the same email page. The only difference is the label key, so
                // the non-CN text can present email as the sole method.
                MethodButton(Icons.Filled.Email, neoBlueLight, L("login.methodEmail")) { requireAgreement { mode = AuthMode.LOGIN; page = AuthPage.EMAIL } }
            } else {
                MethodButton(Icons.Filled.Email, neoBlueLight, L("login.methodEmailOnly")) { requireAgreement { mode = AuthMode.LOGIN; page = AuthPage.EMAIL } }
            }
            // UC 网页登录（LoginWebActivity）：其结果里的 token 交给会话完成登录。
            val webLogin = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
                r.data?.getStringExtra(LoginWebActivity.EXTRA_TOKEN)?.let(session::completeLogin)
            }
            TextButton(onClick = { requireAgreement { webLogin.launch(Intent(ctx, LoginWebActivity::class.java)) } }) { Text(L("auth.otherWays")) }
            Spacer(Modifier.height(20.dp))
            // The whole row is the tap target, so tapping either the icon or the text toggles
            // agreement. Toggling does not clear an earlier agree-required notice.
            Row(Modifier.clickable { agreedTerms = !agreedTerms }, verticalAlignment = Alignment.CenterVertically) {
                Icon(if (agreedTerms) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null, Modifier.size(22.dp), tint = if (agreedTerms) neoBlue else MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.width(8.dp))
                Text(L("login.agreeText"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            // takeIf filters out empty strings, so a blank message adds no spacer or text.
            info?.takeIf { it.isNotEmpty() }?.let { Spacer(Modifier.height(12.dp)); Text(it, color = MaterialTheme.colorScheme.primary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall) }
            error?.takeIf { it.isNotEmpty() }?.let { Spacer(Modifier.height(12.dp)); Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall) }
            // Why the session came back to sign-in (bootstrap / completeLogin / retryLogin), with a retry on the stored token.
            session.loginError.collectAsState().value?.let {
                Spacer(Modifier.height(12.dp))
                Text(it.ifEmpty { stringResource(R.string.auth_fail_default) }, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = { session.retryLogin() }) { Text(stringResource(R.string.retry)) }
            }
            Spacer(Modifier.height(16.dp))
        }
        return
    }

    // verticalScroll is applied before padding, so the padding scrolls with the content. This lets
    // the tall registration form fit on short screens.
    Column(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.background))).verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Going back only resets page. Mode and all field values are kept.
            TextButton(onClick = { page = null }) { Text(L("auth.back")) }
        }
        Spacer(Modifier.height(4.dp))
        // The phone form sends a code and then logs in or registers with it in one step, as its
        // primary label says.
        if (page == AuthPage.PHONE) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) {
                    AuthField(L("auth.phoneInput"), phone, false) { phone = it }
                }
                Spacer(Modifier.width(8.dp))
                TextButton(onClick = {
                    action {
                        // The phone number is trimmed before sending. The value the call returns
                        // is stored in debugCode, and the success info is set only if the call did
                        // not throw.
                        debugCode = mutableStateOf<String?>(null).also { PhoneSendCodeAction(ctx, mutableStateOf(phone.trim()), it, mutableStateOf("")).execute() }.value
                        info = L("auth.codeSent")
                    }
                }) { Text(L("auth.sendCode")) }
            }
            Spacer(Modifier.height(10.dp))
            AuthField(L("auth.phoneCode"), phoneCode, false) { phoneCode = it }
            Spacer(Modifier.height(8.dp))
            Text(L("auth.phoneRegisterNote"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth())
        } else {
            // Only the CN edition shows the login/register switch. In the other edition, register
            // is reached through the text button under the login fields.
            if (isCN) {
                Row(Modifier.fillMaxWidth()) {
                    Segmented(selected = mode == AuthMode.LOGIN, text = L("auth.login")) { mode = AuthMode.LOGIN }
                    Spacer(Modifier.width(10.dp))
                    Segmented(selected = mode == AuthMode.REGISTER, text = L("auth.register")) { mode = AuthMode.REGISTER }
                }
                Spacer(Modifier.height(14.dp))
            }
            if (mode == AuthMode.REGISTER) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        AuthField(L("auth.email"), email, false) { email = it }
                    }
                    Spacer(Modifier.width(8.dp))
                    TextButton(onClick = {
                        action {
                            // The code is sent to the trimmed address. Registration later submits
                            // the trimmed email together with whatever is in the code field.
                            IdentitySendCodeAction(mutableStateOf(email.trim()), mutableStateOf("")).execute()
                            info = L("auth.codeSent")
                        }
                    }) { Text(L("auth.sendCode")) }
                }
                Spacer(Modifier.height(10.dp))
                AuthField(L("auth.emailCode"), emailCode, false) { emailCode = it }
                Spacer(Modifier.height(10.dp))
                AuthField(L("auth.password"), password, true) { password = it }
                Spacer(Modifier.height(10.dp))
                AuthField(L(if (isCN) "auth.realName" else "auth.nickname"), registerName, false) { registerName = it }
                if (isCN) {
                    Spacer(Modifier.height(10.dp))
                    // The manual option swaps the ID field for a reason field. The hidden field
                    // keeps its text, but submission ignores it, because only the field for the
                    // current choice is passed on.
                    if (!allowEmailManualRegistration) {
                        // Input is uppercased with Locale.ROOT so the result does not depend on
                        // the device language. For example, "11x" becomes "11X" on every device,
                        // including Turkish-locale ones where "i" would map differently.
                        AuthField(L("auth.idNumber"), registerIdentityNumber, false) { registerIdentityNumber = it.uppercase(Locale.ROOT) }
                        Spacer(Modifier.height(4.dp))
                        Text(L("auth.realnameNote"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth())
                    } else {
                        AuthField(L("auth.manualReason"), emailManualReason, false) { emailManualReason = it }
                        Spacer(Modifier.height(4.dp))
                        Text(L("auth.manualReasonNote"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth())
                    }
                    TextButton(onClick = { allowEmailManualRegistration = !allowEmailManualRegistration }) {
                        Text(L(if (allowEmailManualRegistration) "auth.manualBack" else "auth.manualEntry"))
                    }
                }
                Spacer(Modifier.height(8.dp))
                Text(L("auth.registerNote"), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium, modifier = Modifier.fillMaxWidth())
            } else {
                AuthField(L("auth.email"), email, false) { email = it }
                Spacer(Modifier.height(10.dp))
                AuthField(L("auth.password"), password, true) { password = it }
                // Switching to register also clears messages, so a login error is not shown over
                // the registration form.
                TextButton(onClick = { mode = AuthMode.REGISTER; error = null; info = null }, modifier = Modifier.align(Alignment.End)) {
                    Text(L("auth.register"))
                }
            }
        }
        Spacer(Modifier.height(18.dp))
        // The page is checked before the mode. The phone page therefore always gets its own label,
        // even if mode was left at REGISTER.
        val primaryLabel = if (page == AuthPage.PHONE) L("auth.phoneLoginOrReg")
        else if (mode == AuthMode.REGISTER) L("auth.registerAndLogin")
        else L("auth.login")
        Button(onClick = {
            if (page == AuthPage.PHONE) {
                action { session.loginWithPhone(phone.trim(), phoneCode.trim()) }
            } else if (mode == AuthMode.REGISTER) {
                // Name, ID and reason are trimmed before both validation and submission. A value
                // of only spaces therefore counts as empty.
                val name = registerName.trim()
                val idNumber = registerIdentityNumber.trim()
                val reason = emailManualReason.trim()
                // The checks run in order and stop at the first failure, with no network call
                // made. For example, in the CN edition with manual off, name "Ann" and a blank ID,
                // the name check passes and the ID check sets idRequired. These checks set error
                // but leave any earlier info in place.
                when {
                    name.isEmpty() -> error = L(if (isCN) "auth.realNameRequired" else "auth.nicknameRequired")
                    isCN && !allowEmailManualRegistration && idNumber.isEmpty() -> error = L("auth.idRequired")
                    isCN && allowEmailManualRegistration && reason.isEmpty() -> error = L("auth.manualReasonRequired")
                    else -> action {
                        // Exactly one of ID and reason is non-null in the CN edition, chosen by
                        // the manual toggle. The other edition passes null for both. The password
                        // is passed untrimmed, so leading and trailing spaces stay part of it.
                        session.register(
                            email.trim(),
                            emailCode.trim(),
                            password,
                            name,
                            if (isCN && !allowEmailManualRegistration) idNumber else null,
                            if (isCN && allowEmailManualRegistration) reason else null,
                        )
                    }
                }
            } else {
                // Login sends email and password exactly as typed.
                action { session.login(email, password) }
            }
        }, modifier = Modifier.fillMaxWidth(), enabled = !loading) {
            Text(if (loading) L("common.loading") else primaryLabel)
        }
        info?.takeIf { it.isNotEmpty() }?.let { Spacer(Modifier.height(12.dp)); Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        error?.takeIf { it.isNotEmpty() }?.let { Spacer(Modifier.height(12.dp)); Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Single-line, full-width text field. When secure is true, it adds a show/hide toggle and masks
 * the input. hidden starts from secure on first composition, so non-secure fields are never
 * masked. remember has no key, so a later change to secure for the same field would not reset
 * hidden.
 */
@Composable
private fun AuthField(label: String, value: String, secure: Boolean, onValueChange: (String) -> Unit) {
    var hidden by remember { mutableStateOf(secure) }
    OutlinedTextField(
        value,
        onValueChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
        trailingIcon = if (secure) {
            {
                // The button text names the action the tap will take: show while the text is
                // hidden, hide while it is visible.
                TextButton(onClick = { hidden = !hidden }) {
                    Text(L(if (hidden) "auth.showPassword" else "auth.hidePassword"))
                }
            }
        } else null,
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        singleLine = true,
    )
}

/**
 * Full-width method button on the landing view. It uses the surface colour with a thin outline
 * border, so it reads as a card rather than the brand-coloured primary action. The icon carries
 * its own tint.
 */
@Composable
private fun MethodButton(icon: ImageVector, iconTint: Color, title: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        contentPadding = PaddingValues(vertical = 15.dp),
    ) {
        // contentDescription is null because the title text next to the icon already labels the
        // button.
        Icon(icon, contentDescription = null, tint = iconTint)
        Spacer(Modifier.width(9.dp))
        Text(title, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Tab-like button for the login/register switch. As a RowScope extension it can use weight(1f), so
 * the two tabs split the row evenly. The selected tab is filled with the brand blue and white
 * text, and the other uses outlined-button colours with onSurface text.
 */
@Composable
private fun RowScope.Segmented(
    selected: Boolean,
    text: String,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier.weight(1f),
        colors = if (selected) ButtonDefaults.buttonColors(containerColor = neoBlue) else ButtonDefaults.outlinedButtonColors(),
    ) { Text(text, color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface) }
}
