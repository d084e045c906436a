// Stands in for Expo's SplashScreenManager: keepSplashScreen holds the splash screen until
// contentAppearedListener, its marker listener, hears that the content appeared.
package expo.modules.splashscreen;

import com.facebook.react.bridge.ReactMarker;

public class SplashScreenManager {
    public static volatile boolean keepSplashScreen = true;

    public static final ReactMarker.MarkerListener contentAppearedListener = name -> {
        if ("CONTENT_APPEARED".equals(name)) keepSplashScreen = false;
    };
}
