package com.tv.player;

import android.app.Application;

/**
 * The test application (robolectric.properties): Robolectric makes a new one for each test, as Android
 * starts a new process, so the app's static singletons left by an earlier test are dropped here.
 */
public class FreshProcessApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            BridgeHarness.freshProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
