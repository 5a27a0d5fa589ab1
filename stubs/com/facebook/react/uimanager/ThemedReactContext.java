// Stand-in for React Native's host: the views' context; shares the app context's state.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext app;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        app = reactApplicationContext;
    }

    @Override public CatalystInstance getCatalystInstance() { return app.getCatalystInstance(); }
    @Override public <T extends NativeModule> T getNativeModule(Class<T> c) { return app.getNativeModule(c); }
    @Override public Activity getCurrentActivity() { return app.getCurrentActivity(); }
}
