/*
 * Checks RasToolModule as JS calls it, starting with rsaSign. rsaSign returns a map whose
 * encryptData is Base64 SM2 ciphertext of the text and whose signature is a Base64 SM2 signature
 * over that encryptData string. The environment argument picks the recipient key, the signing pfx
 * and the user ID. onActivityResult emits getFaceUrl only for request 1000 with RESULT_OK.
 */
package com.talnerel.sdjpartner.RsaModule;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.JsSide;
import com.facebook.react.bridge.ReadableMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class RasToolModuleTest {

    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide(RuntimeEnvironment.getApplication());
    }

    private ReadableMap rsaSign(String environment) {
        // The callback writes into a one-element array because a lambda captures only effectively
        // final locals. Reading it right after the call relies on rsaSign calling back before it
        // returns.
        ReadableMap[] result = new ReadableMap[1];
        ((RasToolModule) js.module("RasToolModule")).rsaSign("hello", environment, args -> result[0] = (ReadableMap) args[0]);
        return result[0];
    }

    private static KeyStore pfx(String name) throws Exception {
        // Loaded with BouncyCastle, as GMUtil does, so the SM2 keys in the pfx can be read.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            keyStore.load(in, "<PFX_PASSWORD>".toCharArray());
        }
        return keyStore;
    }

    /** Checks that encryptData decrypts to the text and that signature verifies over encryptData. */
    private static void assertEncryptedAndSigned(ReadableMap map, CipherParameters privateKey, KeyStore signer, String userId) throws Exception {
        // C1C3C2 must match the layout Sm2Use.sm2Encrypt writes, or decryption fails.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey);
        byte[] cipherText = Base64.base64ToByteArray(map.getString("encryptData"));
        assertEquals("hello", new String(engine.processBlock(cipherText, 0, cipherText.length), UTF_8));

        SM2Signer verifier = new SM2Signer();
        String alias = signer.aliases().nextElement();
        verifier.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(signer.getCertificate(alias).getPublicKey()), userId.getBytes(UTF_8)));
        // The signature covers the UTF-8 bytes of the Base64 encryptData text, not the raw
        // ciphertext, so verification uses the string exactly as returned.
        byte[] signed = map.getString("encryptData").getBytes(UTF_8);
        verifier.update(signed, 0, signed.length);
        assertTrue(verifier.verifySignature(Base64.base64ToByteArray(map.getString("signature"))));
    }

    @Test
    public void rsaSignWithoutProductEncryptsAndSignsWithTheTestPfx() throws Exception {
        KeyStore keyStore = pfx("smclient3.pfx");
        CipherParameters privateKey = ECUtil.generatePrivateKeyParameter(
                (java.security.PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), "<PFX_PASSWORD>".toCharArray()));
        // A null environment uses smclient3.pfx in both roles: its private key decrypts, and its
        // certificate verifies with user ID 123456.
        assertEncryptedAndSigned(rsaSign(null), privateKey, keyStore, "123456");
    }

    @Test
    public void rsaSignProductEncryptsToTheServerAndSignsWithTheProductPfx() throws Exception {
        String hex;
        // The product path encrypts to the server's public key. The matching private key is
        // therefore read as hex from a test resource rather than taken from a client pfx.
        try (InputStream in = getClass().getResourceAsStream("/cfca_server8_sm2_private.hex")) {
            hex = new String(in.readAllBytes(), UTF_8).trim();
        }
        CipherParameters serverKey = new ECPrivateKeyParameters(new BigInteger(hex, 16),
                new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1")));
        // Decryption needs the server key while verification uses client14sm2.pfx, so the two
        // roles come from different keys here.
        assertEncryptedAndSigned(rsaSign("PRODUCT"), serverKey, pfx("client14sm2.pfx"), "<SM2_USER_ID>");
    }

    @Test
    public void onlyAnOkResultForRequest1000EmitsTheFaceUrl() {
        js.onActivityResult(null, 1000, Activity.RESULT_OK, new Intent().putExtra("url", "https://example.test/face"));
        js.onActivityResult(null, 1001, Activity.RESULT_OK, new Intent().putExtra("url", "other"));
        js.onActivityResult(null, 1000, Activity.RESULT_CANCELED, new Intent().putExtra("url", "other"));
        // Of the three results only the first, request 1000 with RESULT_OK, emits. Another request
        // code or a cancelled result emits nothing.
        assertEquals(1, js.events.size());
        assertEquals("getFaceUrl", js.events.get(0)[0]);
        assertEquals("https://example.test/face", ((ReadableMap) js.events.get(0)[1]).getString("url"));
    }
}
