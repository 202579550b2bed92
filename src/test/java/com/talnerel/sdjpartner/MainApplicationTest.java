/*
 * Checks that starting the app stores the application in MainApplication.context, and that the
 * React packages yield exactly the two app modules, in order.
 */
package com.talnerel.sdjpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.facebook.react.JsSide;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startRegistersBothModulesUnderTheirJsNames() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs MainApplication.onCreate before the test, so the static context already
        // holds this application.
        assertSame(app, MainApplication.context);
        List<String> names = new ArrayList<>();
        for (NativeModule module : new JsSide(app).modules) {
            names.add(module.getName());
        }
        assertEquals(Arrays.asList("ToolsModule", "RasToolModule"), names);
    }
}
