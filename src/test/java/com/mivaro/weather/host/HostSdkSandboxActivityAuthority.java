/*
 * Robolectric shadow, bound by class name because the class is not in the public SDK, that answers
 * false for every intent, so activity starts in tests never take the SDK-sandbox path.
 */
package com.mivaro.weather.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host shadow: no activity here is an SDK-sandbox activity (Robolectric lacks the call SDK 35 makes). */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class HostSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
