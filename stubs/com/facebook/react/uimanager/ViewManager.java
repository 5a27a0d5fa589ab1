// Stand-in for React Native's host: makes native views for JavaScript.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
    public abstract String getName();
    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) { return createViewInstance(reactContext); }

    /** Called when JavaScript unmounts the view. */
    public void onDropViewInstance(T view) {}
}
