package com.gartanex.kinko

import android.os.Build
import android.os.Bundle
import android.view.View
import com.facebook.react.bridge.ReactMarker
import unnamed.hs3
import unnamed.is3
import unnamed.ks3
import unnamed.m03
import unnamed.nb0
import unnamed.p03
import unnamed.t72
import unnamed.x72
import unnamed.y03

class MainActivity : m03() {

    // On Android 11 and below, send the task to the back instead of
    // finishing the root activity; fall back to the default handling
    // when that is not possible.
    override fun b() {
        // Android 12 and above always take the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            super.b()
            return
        }
        if (!moveTaskToBack(false)) {
            super.b()
        }
    }

    // Installs the splash screen before the React root is created.
    override fun onCreate(savedInstanceState: Bundle?) {
        // hs3 is used from Android 12 on, and is3 below it.
        val splash: is3 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hs3(this)
        } else {
            is3(this)
        }
        splash.a()
        ReactMarker.addListener(ks3.d)
        findViewById<View>(android.R.id.content).apply {
            viewTreeObserver.addOnPreDrawListener(
                    nb0(this, 1))
        }
        splash.b(x72(29))
        // Passing null discards any saved state, so the activity is always created fresh instead
        // of restoring views.
        super.onCreate(null)
    }

    override fun y(): p03 =
        y03(this, t72(this, "main"))
}
