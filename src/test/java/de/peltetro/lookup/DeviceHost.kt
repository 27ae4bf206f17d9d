package de.peltetro.lookup

import android.provider.Settings
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * What a device gives the app and Robolectric does not, set up before every start of the app
 * (tools/start.sh and each test): an Android ID, and bound services that Android creates from the
 * manifest, so that a library's declared service (Firebase Sessions' SessionLifecycleService) is
 * really bound instead of being handed no service. Registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
class DeviceHost : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        System.setProperty("robolectric.bindRealServices", "true")
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5e1f00d1ce")
    }
}
