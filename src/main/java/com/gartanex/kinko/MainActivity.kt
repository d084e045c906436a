package com.gartanex.kinko

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.splashscreen.SplashScreen
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import unnamed.nb0
import unnamed.x72

class MainActivity : ReactActivity() {

    // On Android 11 and below, send the task to the back instead of
    // finishing the root activity; fall back to the default handling
    // when that is not possible.
    override fun invokeDefaultOnBackPressed() {
        // Android 12 and above always take the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            super.invokeDefaultOnBackPressed()
            return
        }
        if (!moveTaskToBack(false)) {
            super.invokeDefaultOnBackPressed()
        }
    }

    // Installs the splash screen before the React root is created.
    override fun onCreate(savedInstanceState: Bundle?) {
        // Impl31 is used from Android 12 on, and Impl below it.
        val splash: SplashScreen.Impl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.Impl31(this)
        } else {
            SplashScreen.Impl(this)
        }
        splash.install()
        ReactMarker.addListener(SplashScreenManager.contentAppearedListener)
        findViewById<View>(android.R.id.content).apply {
            viewTreeObserver.addOnPreDrawListener(
                    nb0(this, 1))
        }
        splash.setKeepOnScreenCondition(x72(29))
        // Passing null discards any saved state, so the activity is always created fresh instead
        // of restoring views.
        super.onCreate(null)
    }

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegateWrapper(this, DefaultReactActivityDelegate(this, "main"))
}
