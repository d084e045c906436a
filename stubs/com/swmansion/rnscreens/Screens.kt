// Stand-ins for react-native-screens' Screen (here only its activity state), ScreenFragment (the
// fragment showing one Screen) and ScreenStackFragment (one in a stack).
package com.swmansion.rnscreens

import unnamed.ActivityState
import unnamed.ScreenItem

class Screen {
    var activityState: ActivityState? = null
}

open class ScreenFragment(val screen: Screen) : ScreenItem

class ScreenStackFragment(screen: Screen) : ScreenFragment(screen)
