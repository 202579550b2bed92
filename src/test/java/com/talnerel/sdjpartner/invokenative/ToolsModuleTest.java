/*
 * Checks that ToolsModule stores the user's agreement. It also checks that both storing it and
 * nativeInitSDK set MainApplication.sdkStarted, the latter only once an agreement is stored.
 */
package com.talnerel.sdjpartner.invokenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.JsSide;
import com.talnerel.sdjpartner.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsModuleTest {

    private ToolsModule tools;

    @Before
    public void setUp() {
        // The flag is static, so it outlives the application of an earlier test.
        MainApplication.sdkStarted = false;
        tools = (ToolsModule) new JsSide(RuntimeEnvironment.getApplication()).module("ToolsModule");
    }

    @Test
    public void storageAgreementStoresTheFlagAndStartsTheSdks() {
        // Nothing is stored at first, so getAgreement returns the empty string that initSDK treats
        // as not agreed.
        assertEquals("", ToolsModule.getAgreement(MainApplication.context));
        tools.storageAgreement("yes");
        assertEquals("yes", ToolsModule.getAgreement(MainApplication.context));
        assertTrue(MainApplication.sdkStarted);
    }

    @Test
    public void nativeInitSdkStartsTheSdksOnlyOnceAFlagIsStored() {
        tools.nativeInitSDK();
        assertFalse(MainApplication.sdkStarted);
        tools.storageAgreement("yes");
        // storageAgreement already starts the SDKs, so the flag is reset here. Only then can the
        // next check show that nativeInitSDK starts them by itself.
        MainApplication.sdkStarted = false;
        tools.nativeInitSDK();
        assertTrue(MainApplication.sdkStarted);
    }
}
