// Stands in for Expo modules core's AppContext: the React context and the way events reach JS.
package expo.modules.kotlin

import com.facebook.react.bridge.ReactApplicationContext

class AppContext(val reactContext: ReactApplicationContext?, val sendEvent: (name: String, body: Map<String, Any?>) -> Unit)
