package com.example.sdk;

/**
 * Stand-in for the native drone SDK com.example.sdk.UAVSDK (a JNI library whose .so is not in the
 * tree). The app only creates it at process start (MyApplication) and destroys it when the launcher
 * ends (MainActivity); nothing else calls into it, so this stand-in keeps only that state.
 */
public class UAVSDK {
    private static final UAVSDK instance = new UAVSDK();
    private boolean created = false;

    public static UAVSDK getInstance() {
        return instance;
    }

    public synchronized void nativeCreate() {
        created = true;
    }

    public synchronized void nativeDestroy() {
        created = false;
    }
}
