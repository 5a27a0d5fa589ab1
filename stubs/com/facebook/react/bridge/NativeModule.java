// Stand-in for React Native's host: a module JavaScript can call.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
