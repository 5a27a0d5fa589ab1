// Stand-in for React Native's host: lists the packages, keeps the ReactInstanceManager.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager manager;

    protected ReactNativeHost(Application application) { this.application = application; }
    protected abstract List<ReactPackage> getPackages();

    public ReactInstanceManager getReactInstanceManager() {
        // Only application and packages; React Native's builder adds bundle settings.
        if (manager == null) manager = new ReactInstanceManager(application, getPackages());
        return manager;
    }
}
