// Stands in for SoLoader (com.facebook.soloader), React Native's native library loader.
package com.facebook.soloader;

import android.content.Context;
import java.io.IOException;

public class SoLoader {
    /** The mapping of merged native libraries, set before init. */
    public static Object o;

    /** Nothing to unpack: the app has no native libraries on this host. */
    public static void init(Context context, int flags) throws IOException {
    }
}
