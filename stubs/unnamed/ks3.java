// Stands in for Expo's SplashScreenManager: a keeps the splash screen until d, its marker listener,
// hears that the content appeared.
package unnamed;

import com.facebook.react.bridge.ReactMarker;

public class ks3 {
    public static volatile boolean a = true;

    public static final ReactMarker.MarkerListener d = name -> {
        if ("CONTENT_APPEARED".equals(name)) a = false;
    };
}
