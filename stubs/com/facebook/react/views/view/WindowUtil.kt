// Stands in for React Native's WindowUtil (class WindowUtilKt): the edge-to-edge feature flag, and
// the window insets listener's body (a).
package com.facebook.react.views.view

import android.view.View
import android.view.WindowInsets

var isEdgeToEdgeFeatureFlagOn = false
  private set

fun setEdgeToEdgeFeatureFlagOn() {
  isEdgeToEdgeFeatureFlagOn = true
}

/** The view applies the insets as it does by default, and that result goes back. */
fun a(view: View, insets: WindowInsets): WindowInsets = view.onApplyWindowInsets(insets)
