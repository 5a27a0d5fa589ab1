package com.melmeno.intelwebrtc;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNIntelPackage implements ReactPackage {

    private RNIntelModule rnIntelModule;
    private RNIntelPublisherViewManager rnIntelPublisherViewManager;
    private RNIntelSubscriberViewManager rnIntelSubscriberViewManager;

    /**
     * If createViewManagers has not run yet, the publisher manager handed to the module here is
     * still null, and createViewManagers hands it on later.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {


        rnIntelModule = new RNIntelModule(reactContext);
        rnIntelModule.setPublisherViewManager(rnIntelPublisherViewManager);

        return Arrays.<NativeModule>asList(
                rnIntelModule,
                new WoogeenActivityStarterModule(reactContext)
        );
    }

    /**
     * The managers are kept in fields so createNativeModules can pass the publisher manager on to
     * the shared service; when the module exists already, it gets the manager here.
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        rnIntelPublisherViewManager = new RNIntelPublisherViewManager();
        rnIntelSubscriberViewManager = new RNIntelSubscriberViewManager();
        if (rnIntelModule != null) {
            rnIntelModule.setPublisherViewManager(rnIntelPublisherViewManager);
        }
        return Arrays.<ViewManager>asList(
                rnIntelPublisherViewManager,
                rnIntelSubscriberViewManager
        );
    }
}
