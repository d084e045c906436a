/*
 * Sets up the React Native runtime when the process starts and passes configuration changes to
 * lifecycle hooks. onCreate fixes the release level, registers the merged native-library mapping
 * and starts SoLoader, applies a feature-flag override chosen by that level, then turns on
 * edge-to-edge. Both onCreate and onConfigurationChanged build the Expo lifecycle listener list
 * lazily from the package list and store it in ApplicationLifecycleDispatcher, so whichever runs
 * first fills the cache and the other reuses it.
 */
package com.gartanex.kinko

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoModulesPackageList
import expo.modules.core.interfaces.ApplicationLifecycleListener
import java.io.IOException
import java.util.ArrayList
import unnamed.h43
import unnamed.i43
import unnamed.o91
import unnamed.p4
import unnamed.q04
import unnamed.th0
import unnamed.ui2

class MainApplication : Application() {

  @JvmField
  val reactHost: q04 = q04(p4(24, this))

  companion object {
    @JvmField
    val flavor: Int = 0
  }

  override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
    super.onConfigurationChanged(newConfig)
    // Lifecycle listeners are collected from the packages once and cached.
    var listeners = ApplicationLifecycleDispatcher.listeners
    if (listeners == null) {
      val list = ArrayList<ApplicationLifecycleListener>()
      for (expoPackage in ExpoModulesPackageList.getPackageList()) {
        list.addAll(expoPackage.createApplicationLifecycleListeners())
      }
      ApplicationLifecycleDispatcher.listeners = list
      listeners = list
    }
    // For each cached listener, every callback held in ui2.a is invoked, so two listeners and
    // three callbacks give six calls.
    for (listener in listeners) {
      for (callback in ui2.a) {
        callback.invoke()
      }
    }
  }

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase() gives "STABLE"; if ReleaseLevel had no such constant, valueOf would
    // throw and STABLE is used anyway.
    DefaultNewArchitectureEntryPoint.releaseLevel =
      try { ReleaseLevel.valueOf("stable".uppercase()) } catch (e: IllegalArgumentException) { ReleaseLevel.STABLE }
    try {
      // The mapping is set under the SoLoader class lock before init runs; an IOException from
      // init is rethrown unchecked and stops application start.
      synchronized(SoLoader::class.java) {
        SoLoader.o = OpenSourceMergedSoMapping
      }
      SoLoader.init(this, 0)
    } catch (e: IOException) {
      throw RuntimeException(e)
    }

    // Feature flag overrides depend on the release level.
    when (DefaultNewArchitectureEntryPoint.releaseLevel) {
      ReleaseLevel.EXPERIMENTAL -> ReactNativeFeatureFlagsCxxInterop.override(i43(0))
      ReleaseLevel.CANARY -> ReactNativeFeatureFlagsCxxInterop.override(h43(0))
      ReleaseLevel.STABLE -> ReactNativeFeatureFlagsCxxInterop.override(h43(1))
      else -> {
        // Any other release level skips the rest of onCreate, including edge-to-edge and the
        // listener setup.
        o91.g()
        return
      }
    }

    th0.O()
    setEdgeToEdgeFeatureFlagOn()

    var listeners = ApplicationLifecycleDispatcher.listeners
    if (listeners == null) {
      val list = ArrayList<ApplicationLifecycleListener>()
      for (expoPackage in ExpoModulesPackageList.getPackageList()) {
        list.addAll(expoPackage.createApplicationLifecycleListeners())
      }
      ApplicationLifecycleDispatcher.listeners = list
      listeners = list
    }
    for (listener in listeners) {
      // Listeners have no work to do when the application is created.
    }
  }
}
