// Stand-in for React Native's host: holds the CatalystInstance, modules and current activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final CatalystInstance catalystInstance = new CatalystInstance();
    private final List<NativeModule> modules = new ArrayList<>();
    private volatile Activity activity;

    public ReactContext(Context base) { super(base); }
    public CatalystInstance getCatalystInstance() { return catalystInstance; }

    /** Each call on the proxy goes to callFunction(interface simple name, method name, args). */
    public <T> T getJSModule(Class<T> jsInterface) {
        // Calls on the proxy are only recorded on this context's CatalystInstance, whereas React
        // Native runs them in JavaScript.
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    WritableNativeArray array = new WritableNativeArray();
                    if (args != null) for (Object a : args) array.add(a);
                    getCatalystInstance().callFunction(jsInterface.getSimpleName(), method.getName(), array);
                    return null;
                }));
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule m : modules) if (moduleClass.isInstance(m)) return moduleClass.cast(m);
        return null;
    }

    public Activity getCurrentActivity() { return activity; }
    public void addNativeModules(List<NativeModule> nativeModules) { modules.addAll(nativeModules); }
    public void setCurrentActivity(Activity currentActivity) { activity = currentActivity; }
}
