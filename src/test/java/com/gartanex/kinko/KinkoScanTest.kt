/*
 * Robolectric tests of the QR scanner view as Expo creates it. attach builds the view from
 * KinkoScanModule's definition, sets its torch prop and makes it the activity's content. frame
 * feeds one synthetic camera frame and runs the main looper. sent reads back the events the view
 * sent to JS. The tests check that repeated codes are held back for two seconds, that inverted
 * codes are read, that the torch and camera binding follow the view's attachment, and that nothing
 * starts when there is no current activity.
 */
package com.gartanex.kinko

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import expo.modules.kinkoscan.KinkoScanModule
import expo.modules.kinkoscan.KinkoScanView
import expo.modules.kotlin.AppContext
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// KinkoScanView is instrumented so that its System.currentTimeMillis() reads Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["expo.modules.kinkoscan"])
class KinkoScanTest {
    /**
     * Every test shares this one resumed MainActivity, and detach resets its content after each
     * test.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Advances the main looper's clock by ms and runs everything that falls due, so posted camera
     * and scan work finishes before the assertions.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // JS's app context, whose current activity is the app's own (or none).
    private fun jsContext(current: MainActivity? = activity) = AppContext(null, current) { _, _ -> }

    // As Expo renders the view: created from KinkoScanModule's definition, its torch prop set.
    private fun attach(js: AppContext, torch: Boolean = false): KinkoScanView {
        // The module must have its app context before definition() is read, because the view is
        // created with module.appContext.
        val module = KinkoScanModule().apply { appContext = js }
        val definition = module.definition().view!!
        return (definition.createView(activity, module.appContext) as KinkoScanView).also {
            // The torch prop is set before the view is attached, so binding has to apply a value
            // that already exists.
            definition.setProp(it, "torch", torch)
            activity.setContentView(it)
            idle()
        }
    }

    // Feeds the camera one frame (row stride past the width) holding a QR code of text, or none.
    private fun frame(text: String?, inverted: Boolean = false) {
        // Each row is 120 pixels wide with a stride of 128, so a row has 8 padding bytes and the
        // buffer holds 128 × 120 = 15,360 bytes.
        val size = 120
        val stride = size + 8
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        val bytes = ByteArray(stride * size) { i ->
            val dark = i % stride < size && code?.get(i % stride, i / stride) == true
            // Dark is 0 and light is -1 (0xFF); inverting swaps them, so the padding bytes also
            // turn 0.
            if (dark != inverted) 0 else -1
        }
        // The camera must accept the frame for the test to mean anything.
        assertTrue(Camera.frame(bytes, size, size, stride))
        idle()
    }

    /**
     * Keeps the name and body of each event sent to JS, in order.
     */
    private fun sent(js: AppContext) = js.events.map { it.second to it.third }

    private fun scans(vararg texts: String) = texts.map { "onScan" to mapOf("data" to it) }

    @After
    fun detach() = activity.setContentView(View(activity))

    @Test
    fun sendsEachCodeToJsOnceInTwoSeconds() {
        val js = jsContext()
        attach(js)
        frame("nostr:npub1kinko")
        idle(1500)
        frame("nostr:npub1kinko")
        idle(600)
        frame("nostr:npub1kinko")
        frame(null)
        frame("bunker://kinko")
        assertEquals(scans("nostr:npub1kinko", "nostr:npub1kinko", "bunker://kinko"), sent(js))
    }

    @Test
    fun readsInvertedCodeOnRetry() {
        val js = jsContext()
        attach(js)
        // Light modules on a dark background are found on a retry, and the text is sent exactly
        // once.
        frame("light on dark", inverted = true)
        assertEquals(scans("light on dark"), sent(js))
    }

    @Test
    fun torchSetBeforeBindingIsAppliedAndDetachUnbinds() {
        val view = attach(jsContext(), torch = true)
        // Exactly one camera is bound, and it carries the torch value set before binding.
        assertEquals(true, Camera.bound().single().torch)
        (view.parent as ViewGroup).removeView(view)
        // Removing the view from its parent unbinds the camera.
        assertEquals(emptyList<Camera>(), Camera.bound())
        // Detached before the provider is ready: nothing is bound when it is.
        activity.setContentView(view)
        // The view is replaced before idle() lets the camera provider finish, so when the provider
        // is ready the view is already detached.
        activity.setContentView(View(activity))
        idle()
        assertEquals(emptyList<Camera>(), Camera.bound())
    }

    @Test
    fun noLifecycleOwnerStartsNoCamera() {
        // With no current activity there is no lifecycle owner to bind to.
        val js = jsContext(null)
        attach(js)
        frame("nostr:npub1kinko")
        // The frame is accepted, but no camera is bound and no scan reaches JS.
        assertEquals(emptyList<Camera>(), Camera.bound())
        assertEquals(emptyList<Any>(), sent(js))
    }
}
