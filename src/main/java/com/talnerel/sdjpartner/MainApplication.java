/*
 * Hosts React Native with the app's packages and keeps the application in a static context field
 * for code that has no Context of its own. It also starts the SDKs only once a user agreement is
 * stored. onCreate must run first, because initSDK and the asset readers dereference that static
 * field.
 */
package com.talnerel.sdjpartner;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.talnerel.sdjpartner.invokenative.ToolsModule;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    public static Context context;

    /** Whether initSDK has started the app's SDKs. */
    public static boolean sdkStarted;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off in every build.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new AppReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * 初始化SDK: starts the SDKs only once the user has agreed (ToolsModule.storageAgreement).
     */
    public static void initSDK() {
        // An empty agreement means the user has not agreed. The method then returns without
        // touching sdkStarted, so the flag keeps whatever value it had.
        if ("".equals(ToolsModule.getAgreement(context))) {
            Log.i("MainApplication", "initSDK: no agreement stored, SDKs not started");
            return;
        }
        sdkStarted = true;
        Log.i("MainApplication", "initSDK: SDKs started");
    }
}
