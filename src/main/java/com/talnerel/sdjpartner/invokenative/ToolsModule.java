/*
 * A React Native bridge module that stores a consent flag in private SharedPreferences and starts
 * SDK initialisation in MainApplication, either after saving the flag or directly.
 */
package com.talnerel.sdjpartner.invokenative;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talnerel.sdjpartner.MainApplication;

public class ToolsModule extends ReactContextBaseJavaModule{

    public ReactApplicationContext toolsContext;

    public ToolsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        toolsContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks up this module by this returned name.
        return "ToolsModule";
    }

    /**
     * 储存flag标志
     * @param flag 标志值
     */
    @ReactMethod()
    public void storageAgreement(String flag){
        SharedPreferences data =toolsContext. getSharedPreferences("isAgreementAndroid",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString("name", flag);
        // commit writes synchronously, so the flag is on disk before initSDK runs.
        editor.commit();
        MainApplication.initSDK();//初始化SDK
    }

    /**
     * 获取flag标志
     */
    @ReactMethod()
    public static String getAgreement(Context context){
        // Reads the same file and key that storageAgreement writes, and returns an empty string if
        // no flag has been stored.
        SharedPreferences isAgreement=context. getSharedPreferences("isAgreementAndroid",Context.MODE_PRIVATE);
        return isAgreement.getString("name", "");
    }



    @ReactMethod()
    public void nativeInitSDK(){
        Log.e("android_message", "调用：nativeInitSDK");
        // Starts the SDK without storing or checking the flag.
        MainApplication.initSDK();
    }
}
