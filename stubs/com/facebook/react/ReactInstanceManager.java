// Stand-in for React Native's host: builds the context, native modules and view managers.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private volatile ReactApplicationContext context;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Runs at once on the calling thread, if no context yet: all modules first, then all view managers. */
    public void createReactContextInBackground() {
        // React Native builds the context on a background thread; here it exists as soon as this
        // returns.
        if (context != null) return;
        ReactApplicationContext c = new ReactApplicationContext(application);
        for (ReactPackage p : packages) c.addNativeModules(p.createNativeModules(c));
        for (ReactPackage p : packages) viewManagers.addAll(p.createViewManagers(c));
        context = c;
    }

    /** Null until created. */
    public ReactContext getCurrentReactContext() { return context; }
    public void onHostResume(Activity activity) { context.setCurrentActivity(activity); }

    public ViewManager createViewManager(String name) {
        for (ViewManager m : viewManagers) if (m.getName().equals(name)) return m;
        return null;
    }
}
