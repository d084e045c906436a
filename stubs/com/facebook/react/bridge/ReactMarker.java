// Stands in for React Native's ReactMarker: markers (such as CONTENT_APPEARED) handed to listeners.
package com.facebook.react.bridge;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactMarker {
    public interface MarkerListener {
        void logMarker(String name);
    }

    private static final List<MarkerListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(MarkerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void logMarker(String name) {
        for (MarkerListener listener : listeners) listener.logMarker(name);
    }
}
