/*
 * Provides the single React Native host that the activity and the tests reach through
 * getReactNativeHost. Its package list registers only RNIntelPackage, which the conference tests
 * expect to supply both native modules and both view managers.
 */
package com.elrirex;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.melmeno.intelwebrtc.RNIntelPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new RNIntelPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
