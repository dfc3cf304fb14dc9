package com.brirotro.sdk.jni;

/**
 * Loads the SDK's native algorithm library once for all the JNI classes in sdk.core, which call
 * load() from their static initialisers. A missing library does not stop those classes from
 * loading; their native methods then fail when called.
 */
public final class NativeLoader {
    public static final String LIBRARY = "brirotro";

    private static boolean attempted;
    private static boolean loaded;

    private NativeLoader() {
    }

    public static synchronized boolean load() {
        // Only the first call tries to load. Later calls return that result without trying again.
        if (!attempted) {
            attempted = true;
            try {
                System.loadLibrary(LIBRARY);
                loaded = true;
            } catch (UnsatisfiedLinkError | SecurityException e) {
                loaded = false;
            }
        }
        return loaded;
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }
}
