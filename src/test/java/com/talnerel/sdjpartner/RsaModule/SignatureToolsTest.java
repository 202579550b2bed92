/*
 * Exercises SignatureTools: chunked RSA encryption with the asset certificate and decryption with
 * the pfx, signing and verification, the certificate date and pair checks, and a Base64 text round
 * trip.
 */
package com.talnerel.sdjpartner.RsaModule;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureToolsTest {

    private static final String KEY_PASSWORD = "<KEY_PASSWORD>";

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void encryptsInChunksThatDecryptBack() throws Exception {
        String text = "0123456789".repeat(25);
        String cipherText = SignatureTools.encrypt(app, text, "sdj.cer");
        // The 250-byte text comes back as 768 bytes of concatenated chunk ciphertexts.
        // decryptMultiParts undoes the split, while the short text below goes through plain
        // decrypt.
        assertEquals(768, Base64.base64ToByteArray(cipherText).length);
        assertEquals(text, SignatureTools.decryptMultiParts(cipherText, "sdj.p12", KEY_PASSWORD));
        assertEquals("签名", SignatureTools.decrypt(SignatureTools.encrypt(app, "签名", "sdj.cer"), "sdj.p12", KEY_PASSWORD));
    }

    @Test
    public void signaturesVerifyOnlyTheSignedData() throws Exception {
        String signature = SignatureTools.signData(app, "data".getBytes(UTF_8), "sdj.p12", KEY_PASSWORD);
        assertTrue(SignatureTools.verifySign(app, "data", signature, "sdj.cer"));
        // Changing one character of the data must fail against the same signature.
        assertFalse(SignatureTools.verifySign(app, "date", signature, "sdj.cer"));
        byte[] bytes = "bytes".getBytes(UTF_8);
        // sign takes no key argument, yet its signature verifies against the sdj.cer public key,
        // so it signs with the key matching that certificate.
        assertTrue(RSACoder.verify(bytes, RSACoder.getPublicKey("sdj.cer").getEncoded(),
                Base64.base64ToByteArray(SignatureTools.sign(bytes))));
    }

    @Test
    public void certificateChecksPassAndBase64TextRoundTrips() throws Exception {
        // The documented order: a call that sets the context comes first.
        SignatureTools.context = app;
        assertTrue(SignatureTools.checkDate("sdj.cer"));
        assertTrue(SignatureTools.checkCertificate("sdj.p12", "sdj.cer", KEY_PASSWORD));
        assertEquals("签名 text", SignatureTools.base64DecString(SignatureTools.base64EncString("签名 text")));
    }
}
