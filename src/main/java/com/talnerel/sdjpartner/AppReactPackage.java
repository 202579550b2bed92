/*
 * Supplies React Native with two native modules, ToolsModule and RasToolModule, and no view
 * managers. MainApplication's ReactNativeHost lists this package after MainReactPackage.
 */
package com.talnerel.sdjpartner;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.talnerel.sdjpartner.RsaModule.RasToolModule;
import com.talnerel.sdjpartner.invokenative.ToolsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Registers the app's native modules with React Native. */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds fresh module instances bound to the given context. MainApplicationTest
        // expects the modules in this order.
        return Arrays.asList(new ToolsModule(reactContext), new RasToolModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
