package com.aldeza.fldpublicpro;

import unnamed.RtspPlayerController;
import unnamed.StreamKind;

/**
 * The app under Robolectric (robolectric.properties): MyApplication with the device address
 * setting pointed at this machine first, so no test reaches the drone's fixed address.
 */
public class LoopbackApplication extends MyApplication {
    @Override
    public void onCreate() {
        StreamKind.setDeviceAddress(this, "127.0.0.1");
        super.onCreate();
        // Robolectric keeps the link's singletons from test to test but drops the main looper's
        // pending tasks (the link's reconnect among them): each test's app starts the link again.
        if (!StreamKind.getInstance().isConnected()) RtspPlayerController.INSTANCE.connect();
    }
}
