/*
 * Mirrors the app's lifecycle into the shared AppState flags, keeping the two opposite: ON_START
 * marks the app as foreground and ON_STOP marks it as background.
 */
package com.zalmelia.ai.earnings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import ads.AppState;

public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        AppState.isInBackground = true;
        AppState.isForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        AppState.isInBackground = false;
        AppState.isForeground = true;
    }
}
