/*
 * Stands in for React Native's JS side calling the app: the app starts, its modules are created
 * from MainApplication's ReactNativeHost, then the calls in -Djs run, separated by ';':
 * "Module.method arg ..." (a Callback parameter prints its arguments) or
 * "onActivityResult CODE RESULT URL" (handed to the modules as RN's activity does).
 */
package com.facebook.react;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        JsSide js = new JsSide(RuntimeEnvironment.getApplication());
        for (String call : System.getProperty("js", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            System.out.println("> " + call.trim());
            if (words[0].equals("onActivityResult")) {
                js.onActivityResult(null, Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        new Intent().putExtra("url", words[3]));
            } else if (!call.isBlank()) {
                String[] name = words[0].split("\\.");
                NativeModule module = js.module(name[0]);
                for (Method method : module.getClass().getMethods()) {
                    if (method.getName().equals(name[1])) {
                        Object[] args = new Object[method.getParameterCount()];
                        for (int i = 0, word = 1; i < args.length; i++) {
                            args[i] = method.getParameterTypes()[i] == Callback.class
                                    ? (Callback) result -> System.out.println("callback " + Arrays.toString(result))
                                    : word < words.length ? words[word++] : null;
                        }
                        method.invoke(module, args);
                    }
                }
            }
        }
    }
}
