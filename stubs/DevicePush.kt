/*
 * Stand-in for the device's push service (the vendor's push SDK and its servers can't be had
 * here). On a device that service hands the app its device token once the app starts, through
 * PushTokenReporter.setToken, and the app registers the token at sign-in (POST device-token) and
 * unregisters it at logout. [DevicePush.start] does the handing over where the tests and the start
 * command launch the app (AppTestSupport.launch); the token is this run's, as a device keeps its own.
 */
package cn.melnedor.pa.stub

import cn.melnedor.pa.push.PushTokenReporter
import java.util.UUID

object DevicePush {
    val token = "device-" + UUID.randomUUID()

    fun start() = PushTokenReporter.setToken(token)
}
