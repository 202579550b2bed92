/*
 * Stands in for React Native's native runtime and JS side, which are not part of this code: native
 * maps are RN's own JavaOnlyMap, and this context's JS side prints and records each emitted event.
 */
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public class JsSide extends ReactApplicationContext {

    /** Each emitted event as {name, params}. */
    public final List<Object[]> events = new ArrayList<>();

    /**
     * The native modules of the app's ReactNativeHost packages, created as RN's instance manager
     * does; a TurboReactPackage creates its modules only when JS asks for one by name.
     */
    public final List<NativeModule> modules = new ArrayList<>();

    public JsSide(Context base) {
        super(base);
        for (ReactPackage reactPackage : ((ReactApplication) getApplicationContext()).getReactNativeHost().getPackages()) {
            if (!(reactPackage instanceof TurboReactPackage)) {
                modules.addAll(reactPackage.createNativeModules(this));
            }
        }
    }

    /** The module that JS finds by this name. */
    public NativeModule module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("no native module " + name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (name, params) -> {
            System.out.println("event " + name + " " + params);
            events.add(new Object[] {name, params});
        };
    }

    /** RN hands a module's exception to the host's handler; here it fails the call. */
    @Override
    public void handleException(Exception e) {
        throw new IllegalStateException(e);
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }
}
