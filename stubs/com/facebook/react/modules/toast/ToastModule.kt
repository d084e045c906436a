// Stands in for React Native's ToastModule: shows Android toasts.
package com.facebook.react.modules.toast

import android.content.Context
import android.widget.Toast

class ToastModule(private val context: Context) {
    companion object {
        /** The body show() runs on the UI thread: a toast of message for duration. */
        @JvmStatic fun a(module: ToastModule, message: String?, duration: Int) = Toast.makeText(module.context, message, duration).show()
    }
}
