/*
 * Exercises RSACoder's RSA round trips and signatures, the certificate and pfx key pair in the
 * assets, PEM-file reading and the token format. Keys and ciphertexts pass between calls as Base64
 * strings, and are decoded with this package's Base64 where an API takes bytes.
 */
package com.talnerel.sdjpartner.RsaModule;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RSACoderTest {

    /**
     * Mixes ASCII and multi-byte UTF-8 characters, so a byte-level round trip exposes any charset
     * change.
     */
    private static final byte[] DATA = "hello 你好".getBytes(UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initKeyPairEncryptsWithOneKeyAndDecryptsWithTheOther() throws Exception {
        Map<String, Object> keys = RSACoder.initKey();
        String publicKey = RSACoder.getPublicKeyString(keys);
        String privateKey = RSACoder.getPrivateKeyString(keys);
        // Both directions are checked: public-key encryption is undone by the private key, and
        // private-key encryption by the public key. The second needs its Base64 output decoded
        // first.
        assertArrayEquals(DATA, RSACoder.decryptByPrivateKey(RSACoder.encryptByPublicKeyToBase64(DATA, publicKey), privateKey));
        assertArrayEquals(DATA, RSACoder.decryptByPublicKey(
                Base64.base64ToByteArray(RSACoder.encryptByPrivateKeyToBase64(DATA, privateKey)), publicKey));
    }

    @Test
    public void signVerifiesOnlyTheSignedData() throws Exception {
        Map<String, Object> keys = RSACoder.initKey();
        String publicKey = RSACoder.getPublicKeyString(keys);
        String signature = RSACoder.sign(DATA, RSACoder.getPrivateKeyString(keys));
        assertTrue(RSACoder.verify(Base64.byteArrayToBase64(DATA), publicKey, signature));
        // verify takes the data as Base64 text, so the shorter message is encoded the same way and
        // must fail against the same signature.
        assertFalse(RSACoder.verify(Base64.byteArrayToBase64("hello".getBytes(UTF_8)), publicKey, signature));
    }

    @Test
    public void certificateKeyMatchesThePfxThatDecrypts() throws Exception {
        KeyStore keyStore = RSACoder.getKeyStoreByPfx("sdj.p12", "<KEY_PASSWORD>", null);
        String publicKey = RSACoder.getPublicKeyToBase64("sdj.cer");
        // The certificate's key must equal the public key of the pfx's first alias, which is why
        // the pfx can decrypt below.
        assertEquals(Base64.byteArrayToBase64(keyStore.getCertificate(keyStore.aliases().nextElement()).getPublicKey().getEncoded()), publicKey);
        String cipherText = RSACoder.encryptByPublicKeyToBase64(DATA, publicKey);
        assertEquals("hello 你好", RSACoder.decryptByPfx(cipherText, "sdj.p12", "<KEY_PASSWORD>"));
    }

    @Test
    public void keyFileGivesTheBodyAndTokenIs32UpperHex() throws Exception {
        File pem = folder.newFile("key.pem");
        Files.write(pem.toPath(), "-----BEGIN KEY-----\nMIIB\nQUFB\n-----END KEY-----\n".getBytes(UTF_8));
        // getKeyByFile drops the BEGIN and END lines and joins the body lines without breaks, so
        // MIIB and QUFB give MIIBQUFB.
        assertEquals("MIIBQUFB", RSACoder.getKeyByFile(pem.getPath()));
        assertTrue(RSACoder.getToken().matches("[0-9A-F]{32}"));
    }
}
